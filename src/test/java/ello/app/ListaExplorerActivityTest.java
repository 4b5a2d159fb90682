/*
 * Exercises the file browser reached from SinBaseAct's manual search button. It builds a storage
 * tree with a valid database, one whose version row is set to 101, a .db file that is not a
 * database, a text file and an empty folder. The test then walks the list by tapping rows by their
 * text. It checks which entries appear, the toasts for the rejected files, going up with "...",
 * and that choosing the valid database returns result 22, which SinBaseAct stores and passes to
 * PublicacionesAct.
 */
package ello.app;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import ello.app.Objetos.ListaExplorerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListaExplorerActivityTest extends Prueba {

    private static List<Object> filas(ListaExplorerActivity act) {
        List<Object> filas = new ArrayList<>();
        // Reads every adapter item, not only the rows laid out, so checks don't depend on what
        // fits on screen.
        for (int i = 0; i < act.mListaExplorerView.getCount(); i++) filas.add(act.mListaExplorerView.getItemAtPosition(i));
        return filas;
    }

    private static void tocar(ListaExplorerActivity act, String nombre) {
        // The position comes from the current listing, so the call only works after the folder's
        // contents are shown.
        shadowOf(act.mListaExplorerView).performItemClick(filas(act).indexOf(nombre));
    }

    @Test
    public void navegaYDevuelveUnaBaseValida() throws Exception {
        String valida = base(true, "Bases/merodata.db");
        SQLiteDatabase vieja = SQLiteDatabase.openDatabase(base(true, "Bases/vieja.db"), null, SQLiteDatabase.OPEN_READWRITE);
        // Changing the version row keeps the file a readable database, so the browser must reject
        // it by its version and not by its format.
        vieja.execSQL("update version set version_number = 101");
        vieja.close();
        Files.write(ALMACENAMIENTO.resolve("Bases/notas.db"), "no es una base".getBytes());
        Files.write(ALMACENAMIENTO.resolve("Bases/leeme.txt"), "texto".getBytes());
        Files.createDirectories(ALMACENAMIENTO.resolve("Vacia"));

        SinBaseAct sinBase = Robolectric.buildActivity(SinBaseAct.class).setup().get();
        shadowOf(sinBase).clearNextStartedActivities();
        sinBase.findViewById(R.id.buscarBaseManualBoton).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(sinBase).getNextStartedActivityForResult();
        assertEquals(22, pedido.requestCode);
        ListaExplorerActivity act = Robolectric.buildActivity(ListaExplorerActivity.class, pedido.intent).setup().get();
        assertEquals("...", filas(act).get(0));
        assertTrue(filas(act).contains("Bases"));
        // The empty folder must not be listed.
        assertFalse(filas(act).contains("Vacia"));

        tocar(act, "Bases");
        // The up entry plus the three .db files; leeme.txt is left out.
        assertEquals(4, filas(act).size());
        assertTrue(filas(act).containsAll(List.of("...", "merodata.db", "vieja.db", "notas.db")));
        tocar(act, "notas.db");
        assertEquals("Archivo incorrecto", toast());
        tocar(act, "vieja.db");
        assertEquals("Versión de database incorrecta", toast());
        // Rejected files leave the browser open.
        assertFalse(act.isFinishing());
        // Goes up and back down before choosing, so re-listing a folder is covered too.
        tocar(act, "...");
        assertTrue(filas(act).contains("Bases"));
        tocar(act, "Bases");
        tocar(act, "merodata.db");
        assertTrue(act.isFinishing());
        assertEquals(22, shadowOf(act).getResultCode());

        // SinBaseAct must both store the chosen path and open the list screen with it.
        shadowOf(sinBase).receiveResult(pedido.intent, 22, shadowOf(act).getResultIntent());
        assertEquals(valida, guardada());
        assertEquals(valida, abrir(sinBase, PublicacionesAct.class).getIntent().getStringExtra("ruta_de_la_base"));
    }
}
