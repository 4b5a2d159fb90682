package ello.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ello.app.Antes.DownloadAct;
import ello.app.Antes.SplashAct;
import ello.app.Despues.ActAnuncio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import stubs.ServidorDescargas;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher activity as a user does, with the download stand-in running and
 * set in the app's preferences: splash, "Descargar", the ads list and the first ad. Each screen it
 * reaches is saved as target/pantallas/N-name.png.
 * Run: mvn -B test -Dtest=Arranque -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    private static final File PANTALLAS = new File("target", "pantallas");

    @Test
    public void arrancar() throws Exception {
        ServidorDescargas servidor = new ServidorDescargas(Paths.get("stubs", "merodata.sql"),
                Files.createTempDirectory("merodata"), 0);
        Prueba.apuntarDescargas(servidor);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        PANTALLAS.mkdirs();

        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        pantalla(splash, "1-splash");
        Prueba.esperar(Duration.ofMillis(2400), splash::isFinishing);
        SinBaseAct sinBase = Prueba.abrir(splash, SinBaseAct.class);
        pantalla(sinBase, "2-sin-base");

        shadowOf(sinBase).clearNextStartedActivities();
        sinBase.findViewById(R.id.Descargar_boton).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(sinBase).getNextStartedActivityForResult();
        DownloadAct descarga = Robolectric.buildActivity(DownloadAct.class, pedido.intent).setup().get();
        Prueba.esperar(() -> ShadowDialog.getLatestDialog() != null || descarga.isFinishing());
        Dialog dialogo = ShadowDialog.getLatestDialog();
        pantalla(dialogo.getWindow().getDecorView(), "3-descarga");
        ((AlertDialog) dialogo).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Prueba.esperar(descarga::isFinishing);
        shadowOf(sinBase).receiveResult(pedido.intent, shadowOf(descarga).getResultCode(), shadowOf(descarga).getResultIntent());
        servidor.parar();

        PublicacionesAct publicaciones = Prueba.abrir(sinBase, PublicacionesAct.class);
        pantalla(publicaciones, "4-publicaciones");
        RecyclerView lista = publicaciones.findViewById(R.id.recycler_anuncios);
        lista.findViewHolderForAdapterPosition(1).itemView.performClick();
        pantalla(Prueba.abrir(publicaciones, ActAnuncio.class), "5-anuncio");
    }

    private static void pantalla(Activity act, String nombre) throws Exception {
        pantalla(act.getWindow().getDecorView(), nombre);
    }

    private static void pantalla(View vista, String nombre) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap imagen = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
        vista.draw(new Canvas(imagen));
        File archivo = new File(PANTALLAS, nombre + ".png");
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Pantalla: " + archivo.getAbsolutePath());
    }
}
