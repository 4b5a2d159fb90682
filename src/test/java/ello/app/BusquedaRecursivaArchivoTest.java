package ello.app;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ello.app.Antes.CandidatasAct;
import ello.app.Antes.DownloadAct;
import ello.app.Objetos.BIN;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BusquedaRecursivaArchivoTest extends Prueba {

    private static SinBaseAct buscar() {
        SinBaseAct sinBase = Robolectric.buildActivity(SinBaseAct.class).setup().get();
        shadowOf(sinBase).clearNextStartedActivities();
        sinBase.findViewById(R.id.BuscarBase_boton).performClick();
        View cargando = sinBase.findViewById(R.id.cargando);
        esperar(() -> cargando.getVisibility() == View.GONE);
        return sinBase;
    }

    @Test
    public void sinCandidatasAvisa() throws Exception {
        Files.write(ALMACENAMIENTO.resolve(BIN.NOMBRE_DB), "no es una base".getBytes());
        SinBaseAct sinBase = buscar();
        assertEquals("Base de datos no encontrada", toast());
        assertTrue(!sinBase.isFinishing());
    }

    @Test
    public void unaCandidataSeGuardaYSeAbre() throws Exception {
        String ruta = base(true, "A/B/merodata.db");
        base(true, "A/otra.db");
        SinBaseAct sinBase = buscar();
        assertEquals(ruta, guardada());
        assertEquals(ruta, abrir(sinBase, PublicacionesAct.class).getIntent().getStringExtra(BIN.RUTA_DE_LA_BASE_EXTRAS));
    }

    @Test
    public void variasCandidatasSeEligenDeUnaLista() throws Exception {
        String con = base(true, "A/merodata.db");
        String sin = base(false, "B/C/merodata.db");
        SinBaseAct sinBase = buscar();
        ShadowActivity.IntentForResult pedido = shadowOf(sinBase).getNextStartedActivityForResult();
        assertEquals(610, pedido.requestCode);
        CandidatasAct candidatas = Robolectric.buildActivity(CandidatasAct.class, pedido.intent).setup().get();
        ListView lista = candidatas.findViewById(R.id.listViewCandidatas);
        assertEquals(2, lista.getCount());
        int posSin = lista.getItemAtPosition(0).equals(sin) ? 0 : 1;
        View fila = lista.getChildAt(posSin);
        assertEquals(DownloadAct.getTamStr(new File(sin).length()),
                ((TextView) fila.findViewById(R.id.candidatas_tam_textview)).getText().toString());
        assertEquals(BIN.getFechaStr(1765000000) + " (sin imágenes)",
                ((TextView) fila.findViewById(R.id.candidatas_fecha_textview)).getText().toString());
        assertEquals(BIN.getFechaStr(1765000000) + " (con imágenes)", ((TextView) lista.getChildAt(1 - posSin)
                .findViewById(R.id.candidatas_fecha_textview)).getText().toString());

        shadowOf(lista).performItemClick(posSin);
        assertEquals(610, shadowOf(candidatas).getResultCode());
        shadowOf(sinBase).receiveResult(pedido.intent, 610, shadowOf(candidatas).getResultIntent());
        assertEquals(sin, guardada());
        assertEquals(sin, abrir(sinBase, PublicacionesAct.class).getIntent().getStringExtra(BIN.RUTA_DE_LA_BASE_EXTRAS));
    }
}
