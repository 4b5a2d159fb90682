/*
 * Checks the filter dialog. filtrar sets its province spinner, price fields and photos switch,
 * calls FiltrarClic, and reads back the clause returned with result code 194, or null when the
 * dialog stays open. The tests cover how each field adds its piece to the clause, the rejection of
 * a minimum above the maximum, the restoring of the last accepted values on the next opening, and
 * the hiding of the photos option when the stored database has no images.
 */
package ello.app;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import ello.app.Dialogs.FiltroAct;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class FiltroActTest extends Prueba {

    /**
     * Fills the dialog as a user does and returns the clause it gives back, or null when it stays.
     */
    private static String filtrar(int provincia, String min, String max, boolean fotos) {
        // A new activity on every call; anything it shows at start comes from state the app kept
        // from earlier calls.
        FiltroAct act = Robolectric.buildActivity(FiltroAct.class).setup().get();
        ((Spinner) act.findViewById(R.id.spinnerProvinciasFiltro)).setSelection(provincia);
        ((EditText) act.findViewById(R.id.editTextFiltrarMin)).setText(min);
        ((EditText) act.findViewById(R.id.editTextFiltrarMax)).setText(max);
        ((Switch) act.findViewById(R.id.switchFiltrarSolofoto)).setChecked(fotos);
        act.FiltrarClic(null);
        // A dialog that stays open is how rejected input shows up.
        if (!act.isFinishing()) return null;
        assertEquals(194, shadowOf(act).getResultCode());
        return shadowOf(act).getResultIntent().getStringExtra("DIALOG_FILTRO_QUERY");
    }

    @Test
    public void construyeLaClausulaDeCadaCampo() throws Exception {
        // A stored database with images is needed first; sinImagenesNoOfreceSoloFotos shows that
        // the dialog depends on it.
        baseGuardada(true);
        // With every field empty the result is an empty string, not null.
        assertEquals("", filtrar(0, "", "", false));
        // Province position 2 gives location '2', the switch gives the picture test, and two
        // prices give a quoted between; the pieces are joined with "and" and the spacing is part
        // of the expected text.
        assertEquals(" picture !='' and location ='2'  and price between '10' and '50' ", filtrar(2, "10", "50", true));
        // A single bound gives >= or <= with the number unquoted.
        assertEquals(" price >= 10", filtrar(0, "10", "", false));
        assertEquals(" price <= 50", filtrar(0, "", "50", false));
        assertEquals(" location ='1'  and price <= 50", filtrar(1, "", "50", false));
    }

    @Test
    public void unMinimoMayorQueElMaximoSeRechaza() throws Exception {
        baseGuardada(true);
        // 50 is above 20, so the dialog stays open and returns null.
        assertEquals(null, filtrar(0, "50", "20", false));
        assertEquals("Rectifique los precios", toast());
    }

    @Test
    public void restauraElUltimoEstadoAceptado() throws Exception {
        baseGuardada(true);
        // Two accepted filters and then a rejected one (9 above 1); the reopened dialog must show
        // the second accepted state, not the first and not the rejected values.
        filtrar(2, "10", "", true);
        filtrar(1, "5", "", false);
        assertEquals(null, filtrar(0, "9", "1", false));
        FiltroAct act = Robolectric.buildActivity(FiltroAct.class).setup().get();
        assertEquals(1, ((Spinner) act.findViewById(R.id.spinnerProvinciasFiltro)).getSelectedItemPosition());
        assertEquals("5", ((EditText) act.findViewById(R.id.editTextFiltrarMin)).getText().toString());
        assertEquals("", ((EditText) act.findViewById(R.id.editTextFiltrarMax)).getText().toString());
        assertFalse(((Switch) act.findViewById(R.id.switchFiltrarSolofoto)).isChecked());
    }

    @Test
    public void sinImagenesNoOfreceSoloFotos() throws Exception {
        baseGuardada(false);
        FiltroAct act = Robolectric.buildActivity(FiltroAct.class).setup().get();
        assertEquals(View.GONE, act.findViewById(R.id.padre_lay_solo_fotos).getVisibility());
    }
}
