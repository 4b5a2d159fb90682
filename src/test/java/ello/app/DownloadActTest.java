/*
 * Drives the database download screen end to end under Robolectric against a local HTTP server.
 * Each test starts the server before it runs and stops it afterwards, and points the app's
 * download URLs at it. It then goes through SinBaseAct's button, DownloadAct and its confirmation
 * dialog. descargar returns the finished activity, and comprobarAbierta checks its result,
 * compares the saved file with the served bytes, and checks that the list screen opened from that
 * result shows rows. Other tests resume a partial file, use a server that ignores ranges, stop the
 * server, or serve a file that is not a database.
 */
package ello.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import ello.app.Antes.DownloadAct;
import ello.app.Objetos.BIN;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import stubs.ServidorDescargas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class DownloadActTest extends Prueba {

    /**
     * Served files live under this folder in one subfolder per variant ("full", "lite"), so tests
     * can read or overwrite exactly what the server returns.
     */
    private static final Path SERVIDOR = Paths.get("target", "servidor").toAbsolutePath();
    private ServidorDescargas servidor;
    private SinBaseAct sinBase;
    private ShadowActivity.IntentForResult pedido;

    @Before
    public void iniciarServidor() throws Exception {
        // The last argument is 0; apuntarDescargas builds its URLs from servidor.puerto(), so the
        // port is read back from the running server.
        servidor = new ServidorDescargas(Paths.get("stubs", "merodata.sql"), SERVIDOR, 0);
        // Must run after the server exists, since the stored URLs carry its port.
        apuntarDescargas(servidor);
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }

    /**
     * Lets assertions compare against the very bytes sent over the wire;
     * unArchivoServidoQueNoEsBaseSeRechaza overwrites this file before downloading.
     */
    private static byte[] servida(String tipo) throws Exception {
        return Files.readAllBytes(SERVIDOR.resolve(tipo).resolve("merodata.db"));
    }

    /**
     * Taps the button of SinBaseAct, starts DownloadAct as asked and accepts its dialog, which must
     * announce the size of the served file.
     */
    private DownloadAct descargar(int boton, String tipo) throws Exception {
        sinBase = Robolectric.buildActivity(SinBaseAct.class).setup().get();
        // Drops the activities SinBaseAct started during setup, so the next started one is the one
        // requested by the button click.
        shadowOf(sinBase).clearNextStartedActivities();
        // Kept so the wait below can tell a newly shown dialog from one left over from an earlier
        // step or test.
        Dialog anterior = ShadowDialog.getLatestDialog();
        sinBase.findViewById(boton).performClick();
        pedido = shadowOf(sinBase).getNextStartedActivityForResult();
        DownloadAct act = Robolectric.buildActivity(DownloadAct.class, pedido.intent).setup().get();
        // Ends either when a new dialog appears or when DownloadAct finishes without one; the
        // early return serves the error tests, which then check the toast and result code.
        esperar(() -> ShadowDialog.getLatestDialog() != anterior || act.isFinishing());
        if (act.isFinishing()) return act;
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message embeds getTamStr of the served length; for a 5000000-byte file it would read
        // "4.76 MB", as tamanoLegible shows.
        assertEquals("Usted va a descargar " + DownloadAct.getTamStr(servida(tipo).length),
                ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs on another thread, so the main looper is pumped until the activity
        // finishes.
        esperar(act::isFinishing);
        return act;
    }

    /**
     * The downloaded file is the served one, returned with 23, saved and opened with its rows.
     */
    private void comprobarAbierta(DownloadAct act, String carpeta, String tipo, int idDeFila) throws Exception {
        assertEquals(23, shadowOf(act).getResultCode());
        String ruta = shadowOf(act).getResultIntent().getStringExtra(BIN.RUTA_DE_LA_BASE_EXTRAS);
        // The path is formed by plain concatenation of the folder and BIN.NOMBRE_DB, the same way
        // the test expects the app to build it.
        assertEquals(carpeta + BIN.NOMBRE_DB, ruta);
        // After a successful download the partial file must no longer exist.
        assertFalse(new File(carpeta + DownloadAct.NOMBRE_ARCHIVO_DESCARGA_PART).exists());
        assertArrayEquals(servida(tipo), Files.readAllBytes(Paths.get(ruta)));
        assertEquals("100 %", ((TextView) act.findViewById(R.id.porciento_descarga)).getText().toString());

        // Delivers the result to SinBaseAct as the system would; it should then start
        // PublicacionesAct, which abrir builds from that started intent.
        shadowOf(sinBase).receiveResult(pedido.intent, 23, shadowOf(act).getResultIntent());
        RecyclerView lista = abrir(sinBase, PublicacionesAct.class).findViewById(R.id.recycler_anuncios);
        // Position 0 is the header, so 1 is the first ad; full rows are checked for the photo view
        // and lite rows for the layout view.
        assertNotNull(lista.findViewHolderForAdapterPosition(1).itemView.findViewById(idDeFila));
    }

    @Test
    public void descargaConYSinImagenesYAbreLaBase() throws Exception {
        // descargar rebuilds SinBaseAct on each call, so the second download starts from a fresh
        // screen.
        comprobarAbierta(descargar(R.id.Descargar_boton, "full"), DownloadAct.RUTA_DESCARGA_FULL, "full", R.id.foto_item_anuncio);
        comprobarAbierta(descargar(R.id.Descargar_boton_sin_imagenes, "lite"), DownloadAct.RUTA_DESCARGA_LITE, "lite",
                R.id.layoutcompleto_item_anuncio);
    }

    /**
     * The first 5000 bytes of the full file left as a partial download, with its saved progress.
     */
    private static void dejarParcial(byte[] servida) throws Exception {
        String carpeta = DownloadAct.RUTA_DESCARGA_FULL;
        new File(carpeta).mkdirs();
        // Only the first 5000 bytes are kept, as if the transfer had stopped there.
        Files.write(Paths.get(carpeta + DownloadAct.NOMBRE_ARCHIVO_DESCARGA_PART), Arrays.copyOf(servida, 5000));
        // Both keys carry the folder path as a suffix, so the saved offset and total size belong
        // to the full download folder only.
        RuntimeEnvironment.getApplication().getSharedPreferences(BIN.P2.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putLong(BIN.P2.LONG_PART + carpeta, 5000)
                .putLong(BIN.P2.LONG_TAMANO_DESCARGA + carpeta, servida.length).commit();
    }

    @Test
    public void continuaUnaDescargaParcialConRange() throws Exception {
        dejarParcial(servida("full"));
        // With 5000 bytes already on disk, the final file must still equal the served bytes byte
        // for byte, so the resumed part has to be joined correctly.
        comprobarAbierta(descargar(R.id.Descargar_boton, "full"), DownloadAct.RUTA_DESCARGA_FULL, "full", R.id.foto_item_anuncio);
    }

    @Test
    public void unServidorQueIgnoraRangeDaElArchivoEnteroDesdeCero() throws Exception {
        byte[] servida = servida("full");
        dejarParcial(servida);
        // A JDK HttpServer on a free port that answers every path with status 200 and the whole
        // file, ignoring any Range header.
        HttpServer sinRange = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sinRange.createContext("/", intercambio -> {
            intercambio.sendResponseHeaders(200, servida.length);
            intercambio.getResponseBody().write(servida);
            intercambio.close();
        });
        sinRange.start();
        // Replaces only URL_CON_IMAGENES, which apuntarDescargas had set, so the full-download
        // button now reaches this server.
        RuntimeEnvironment.getApplication().getSharedPreferences(BIN.P2.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(BIN.P2.URL_CON_IMAGENES, "http://127.0.0.1:" + sinRange.getAddress().getPort() + "/").commit();
        try {
            // If the 200 body were appended to the 5000 saved bytes, the file would be 5000 bytes
            // too long and the byte comparison would fail.
            comprobarAbierta(descargar(R.id.Descargar_boton, "full"), DownloadAct.RUTA_DESCARGA_FULL, "full", R.id.foto_item_anuncio);
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            sinRange.stop(0);
        }
    }

    @Test
    public void sinServidorAvisaDelError() throws Exception {
        servidor.parar();
        // With no server running the connection fails, and descargar returns through its early
        // exit once DownloadAct finishes.
        DownloadAct act = descargar(R.id.Descargar_boton, "full");
        assertEquals("Error en la Descarga", toast());
        // 0 is the value of Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(act).getResultCode());
    }

    @Test
    public void unArchivoServidoQueNoEsBaseSeRechaza() throws Exception {
        // 3000 zero bytes replace the served full file, so the transfer completes but the content
        // is not a database.
        Files.write(SERVIDOR.resolve("full/merodata.db"), new byte[3000]);
        DownloadAct act = descargar(R.id.Descargar_boton, "full");
        assertEquals("Archivo Descargado Corrupto", toast());
        assertEquals(0, shadowOf(act).getResultCode());
        assertFalse(new File(DownloadAct.RUTA_DESCARGA_FULL + BIN.NOMBRE_DB).exists());
    }

    @Test
    public void tamanoLegible() {
        assertEquals("512 B", DownloadAct.getTamStr(512));
        // 1536 / 1024 = 1.5 KB; 5000000 / 1048576 ≈ 4.768 is shown as 4.76, so the value is cut to
        // two decimals, not rounded.
        assertEquals("1.5 KB", DownloadAct.getTamStr(1536));
        assertEquals("4.76 MB", DownloadAct.getTamStr(5000000));
    }
}
