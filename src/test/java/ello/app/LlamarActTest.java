/*
 * Tests the dialog that lists a contact's phone numbers, given as one comma-separated extra
 * together with a name and a message flag. With the flag set, a tapped number opens an SMS with a
 * preset body and closes the dialog. Without it, a tap opens the dialer. A long press copies the
 * number to the clipboard and shows a toast.
 */
package ello.app;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import ello.app.Dialogs.LlamarAct;
import ello.app.Objetos.BIN;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LlamarActTest extends Prueba {

    private static LlamarAct llamar(boolean mensaje) {
        // The numbers extra "55512345,55567890" is expected to become two rows in that order.
        return Robolectric.buildActivity(LlamarAct.class, new Intent(RuntimeEnvironment.getApplication(), LlamarAct.class)
                .putExtra(BIN.NumerosEncadenados, "55512345,55567890").putExtra(BIN.MENSAJE_FLAG, mensaje)
                .putExtra(BIN.ContactName, "Pedro")).setup().get();
    }

    @Test
    public void cadaNumeroAbreElMensajeOElMarcador() {
        LlamarAct act = llamar(true);
        assertEquals("Enviar a : Pedro", ((TextView) act.findViewById(R.id.llamar_item_LlamarAct)).getText().toString());
        ListView lista = act.findViewById(R.id.listView_NumerosContactos);
        assertEquals(2, lista.getCount());
        // Each row shows its number after a "Tel: " prefix.
        assertEquals("Tel: 55567890", ((TextView) lista.getChildAt(1).findViewById(R.id.textview_item_contact_number)).getText().toString());
        shadowOf(lista).performItemClick(1);
        Intent sms = shadowOf(act).getNextStartedActivity();
        assertEquals("sms:55567890", sms.getDataString());
        assertEquals("Hola amig@! Le escribo acerca del anuncio en Merolico.", sms.getStringExtra("sms_body"));
        // Choosing a number also closes the dialog.
        assertTrue(act.isFinishing());

        act = llamar(false);
        shadowOf((ListView) act.findViewById(R.id.listView_NumerosContactos)).performItemClick(0);
        Intent marcar = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, marcar.getAction());
        assertEquals("tel:55512345", marcar.getDataString());
    }

    @Test
    public void pulsarLargoCopiaElNumero() {
        LlamarAct act = llamar(false);
        ListView lista = act.findViewById(R.id.listView_NumerosContactos);
        // Calls the long-click listener directly; true means it consumed the press.
        assertTrue(lista.getOnItemLongClickListener().onItemLongClick(lista, lista.getChildAt(1), 1, 0));
        ClipboardManager portapapeles = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("55567890", portapapeles.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast confirms the copy, in addition to the clipboard contents.
        assertEquals("Copiado en portapapeles", toast());
    }
}
