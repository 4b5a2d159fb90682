package ello.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import ello.app.Databases.DB_bin;
import ello.app.Objetos.BIN;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.ServidorDescargas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests: one external storage folder for every test (the app keeps its path
 * in static fields), storage permissions granted, databases built from stubs/merodata.sql, and
 * real bitmaps (an empty image decodes to none).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Prueba {

    static final Path ALMACENAMIENTO = Paths.get("target", "almacenamiento").toAbsolutePath();
    static final Path BASES = Paths.get("target", "bases").toAbsolutePath();

    @Before
    public void prepararPrueba() throws Exception {
        if (Files.exists(ALMACENAMIENTO)) {
            try (Stream<Path> todo = Files.walk(ALMACENAMIENTO)) {
                todo.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(ALMACENAMIENTO);
        ShadowEnvironment.setExternalStorageDirectory(ALMACENAMIENTO);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET);
        if (!Files.exists(BASES.resolve("lite/merodata.db")))
            ServidorDescargas.construir(Paths.get("stubs", "merodata.sql"), BASES);
    }

    /**
     * A copy of the sample database (with or without images) at the given place of the storage.
     */
    static String base(boolean conImagenes, String ruta) throws Exception {
        Path destino = ALMACENAMIENTO.resolve(ruta);
        Files.createDirectories(destino.getParent());
        Files.copy(BASES.resolve(conImagenes ? "full" : "lite").resolve("merodata.db"), destino);
        return destino.toString();
    }

    /**
     * The sample database, stored as the chosen one.
     */
    static String baseGuardada(boolean conImagenes) throws Exception {
        String ruta = base(conImagenes, "Merolico/DB/merodata.db");
        guardar(ruta);
        return ruta;
    }

    static void guardar(String ruta) {
        DB_bin bin = new DB_bin(RuntimeEnvironment.getApplication());
        bin.TEX.GuardarRuta(ruta);
        bin.close_bin();
    }

    /**
     * The database path stored by the app.
     */
    static String guardada() {
        DB_bin bin = new DB_bin(RuntimeEnvironment.getApplication());
        String ruta = bin.TEX.SacarRuta();
        bin.close_bin();
        return ruta;
    }

    /**
     * Points the app's download setting at the stand-in server.
     */
    static void apuntarDescargas(ServidorDescargas servidor) {
        String url = "http://127.0.0.1:" + servidor.puerto() + "/app/db/";
        RuntimeEnvironment.getApplication().getSharedPreferences(BIN.P2.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(BIN.P2.URL_CON_IMAGENES, url + "full/102/merodata.db")
                .putString(BIN.P2.URL_SIN_IMAGENES, url + "lite/102/merodata.db").commit();
    }

    /**
     * Runs the main looper, and its clock by reloj, until hecho holds (AsyncTasks run on real
     * threads).
     */
    static void esperar(Duration reloj, BooleanSupplier hecho) {
        shadowOf(Looper.getMainLooper()).idleFor(reloj);
        long limite = System.currentTimeMillis() + 20000;
        while (!hecho.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void esperar(BooleanSupplier hecho) {
        esperar(Duration.ZERO, hecho);
    }

    /**
     * Starts, as the system would, the activity that desde started last, which must be of clase.
     */
    static <T extends Activity> T abrir(Activity desde, Class<T> clase) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
