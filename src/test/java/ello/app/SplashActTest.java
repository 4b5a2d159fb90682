/*
 * Checks that SplashAct shows version name "1.0" and waits before finishing to open SinBaseAct.
 */
package ello.app;

import android.widget.TextView;

import ello.app.Antes.SplashAct;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SplashActTest extends Prueba {

    @Test
    public void muestraLaVersionYAbreSinBaseTrasLaEspera() {
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.textViewSplashVersionName)).getText().toString());

        esperar(Duration.ofMillis(2300), () -> true);
        // Still open after 2300 ms, yet finished within the next 100 ms, so the delay falls
        // between those two times.
        assertFalse(splash.isFinishing());
        esperar(Duration.ofMillis(100), splash::isFinishing);
        assertTrue(abrir(splash, SinBaseAct.class).findViewById(R.id.Descargar_boton).isShown());
    }
}
