/*
 * A directory browser that lets the user pick a database file and returns its path to the calling
 * activity. It starts at primary external storage, and the options menu switches to a removable
 * volume. Clicks, the options menu and the back key change the current path (ActualDir), then call
 * onStart to refresh the list. A chosen file is accepted only if it opens as SQLite, has a version
 * table and has a row for the app's version number. Only then is the path returned with result
 * code 22 under the "ruta_de_la_base" extra, and the activity closes.
 */
package ello.app.Objetos;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ello.app.Adapters.ListaExplorerAdapter;
import ello.app.Databases.Merodata;
import ello.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.regex.Pattern;

public class ListaExplorerActivity extends AppCompatActivity {

    public ListView mListaExplorerView;
    public TextView RutaActual;

    // la primera vez comienza con la ruta interna
    //var donde le guardamos según navegamos
    @Nullable
    private String ActualDir;
    /**
     * Name of the list entry last clicked, as the adapter returned it; it is an entry name, not a
     * full path.
     */
    public String SelectedDir;

    @Nullable
    public ListaExplorerAdapter mListaExplorerAdapter;

    //necesario para penegar al Adaptador
    public Context mContext;

    /**
     * Set by the first back press at a volume root and cleared again after 5000 ms, so only a
     * second press within that time exits.
     */
    private boolean BackBotonPressedOnce;

    /**
     * Root of the removable volume, worked out once in onCreate; it stays empty when no removable
     * volume is found.
     */
    private String EXTERNA;

    private String ruta_de_la_base;

    private static final String BundleRuta = "ruta";

    private static final String TitleINTERNA = "Almacenamiento Interno";
    private static final String TitleEXTERNA = "Tarjeta SD";

    private static final String NOMBRE_DESCARGADA_NECESARIO = "merodata.db";

    /**
     * Intent extra key under which the chosen file's absolute path is returned.
     */
    private static final String RUTA_DE_LA_BASE = "ruta_de_la_base";

    private static final Pattern DIR_SEPORATOR = Pattern.compile("/");
    private static final String RUTA_DESCARGA = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Merolico/DB/";
    /**
     * Evaluated once at class load, so it holds the primary external storage path as it was then.
     */
    private static final String INTERNA = Environment.getExternalStorageDirectory().getAbsolutePath();

    private Merodata mMerodata;

    private static final String TAG_EXP = "EXPLORER ACTIVITY";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_explorer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContext = this;


        mListaExplorerView = findViewById(R.id.explorer_list_view);
        BackBotonPressedOnce = false;

        EXTERNA = getRemovableDirectory(this);
        ActualDir =INTERNA;
        setTitle(TitleINTERNA);

//le regostrese el menu
        registerForContextMenu(mListaExplorerView);

        mListaExplorerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A "..." entry moves to the parent directory instead of joining a name onto the
                // path.
                SelectedDir = (String) mListaExplorerAdapter.getItem(position);
                if (SelectedDir.equals("...")) {
                    NavegarUp();
                } else {

                    // Adds a separator only when one is missing, so "/a/b" plus "c" and "/a/b/"
                    // plus "c" both give "/a/b/c".
                    if (ActualDir.charAt(ActualDir.length() - 1) != '/') {
                        ActualDir += "/";
                    }
                    ActualDir = ActualDir + SelectedDir;

                    // Directories need no check here; the onStart call below lists them.
                    if (new File(ActualDir).isFile()) {
                        if (EsTipoMerodata(ActualDir)) {
                            if (EsValida(ActualDir)) {
                                // Result code 22 with the path is what the caller receives; on any
                                // failed check the activity stays open.
                                setResult(22, new Intent().putExtra(RUTA_DE_LA_BASE, ActualDir));
                                finish();
                            } else {
                                Toast.makeText(ListaExplorerActivity.this, "Versión de database incorrecta", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ListaExplorerActivity.this, "Archivo incorrecto", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Refreshes for the new path; if the path is a file, onStart moves it back to
                    // the file's parent directory.
                    onStart();

                }

            }
        });

    }

    @Override
    protected void onStart() {

        File temp = new File(ActualDir);
        // A path that is missing or unreadable is dropped back to its parent, but the list keeps
        // showing the previous contents.
        if (!TengoPermisos(ActualDir)) {
            ActualDir = temp.getParent();
        } else if (temp.isDirectory()) {
            ActualizarListView();
        } else if (temp.isFile()) {
             ActualDir = new File(ActualDir).getParent();
        }
        super.onStart();
    }

    public static boolean TengoPermisos(String Direccion) {

        File temp = new File(Direccion);
        return temp.exists() && temp.canRead();
    }

    /**
     * A path counts as internal when it contains INTERNA anywhere, so any path below the root
     * matches too.
     */
    private boolean EsInterna() {
        return ActualDir.equals(INTERNA) || ActualDir.contains(INTERNA);
    }

    private boolean EsExterna() {
        return ActualDir.equals(EXTERNA) || ActualDir.contains(EXTERNA);
    }



    @Nullable
    private String AbsoluteDir() {
        return  ActualDir.endsWith("/") ?  ActualDir + SelectedDir :
                ActualDir + "/" + SelectedDir;
    }

    @Nullable
    private File ActualDirFile(){
        return new File(ActualDir);
    }

    private void ActualizarListView() {

        mListaExplorerAdapter = new ListaExplorerAdapter(this, ActualDir);
        mListaExplorerView.setAdapter(mListaExplorerAdapter);

    }

    @Override
    public void onBackPressed() {
        // Only at either volume root does back ask for confirmation; deeper down it moves one
        // level up.
        if (ActualDir.equals(INTERNA) || ActualDir.equals(EXTERNA)) {
            if (BackBotonPressedOnce) {
                super.onBackPressed();
            } else {
                this.BackBotonPressedOnce = true;
                Toast.makeText(this, "Pulse otra vez para salir", Toast.LENGTH_SHORT).show();
                // The Handler posts to the main thread's looper, so the flag is reset on the UI
                // thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BackBotonPressedOnce = false;
                    }
                }, 5000);
            }
        } else {
            NavegarUp();
        }

    }

    private static void Transferir(@NonNull File source, @NonNull File destination) throws IOException {
        FileChannel entrada = new FileInputStream(source).getChannel(),
                salida = new FileOutputStream(destination).getChannel();

        try {
            entrada.transferTo(0, entrada.size(), salida);
        } finally {
            if (entrada != null) entrada.close();
            if (salida != null) salida.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The order of these two add calls fixes the indexes: 0 is the removable volume and 1 is
        // internal storage, which onPrepareOptionsMenu relies on.
        menu.add(TitleEXTERNA).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (TengoPermisos(EXTERNA)) {
                    ActualDir = EXTERNA;
                    setTitle(TitleEXTERNA);
                    onStart();
                } else {
                    Toast.makeText(ListaExplorerActivity.this, "No se encuentra el directorio", Toast.LENGTH_SHORT).show();
                }
                // Returning false lets normal menu handling go on after the switch.
                return false;
            }
        });

        menu.add(TitleINTERNA).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (TengoPermisos(INTERNA)) {
                    ActualDir = INTERNA;
                    setTitle(TitleINTERNA);
                    onStart();

                } else {
                    Toast.makeText(ListaExplorerActivity.this, "No se encuentra el directorio", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows only the entry for the other volume: while browsing internal storage only the SD
        // card entry is visible, and the reverse.
        if (EsInterna()) {
            menu.getItem(1).setVisible(false);
            menu.getItem(0).setVisible(true);
        } else if( EsExterna() ){
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * True when the file opens read-only as SQLite and has a version table. Any exception, such as
     * a file that is not a database, gives false. The cursor and the database are closed.
     */
    public static boolean EsTipoMerodata(String ruta_de_la_base) {
        boolean resultado = false;
        SQLiteDatabase db = null;

        try {
            db = SQLiteDatabase.openDatabase(ruta_de_la_base, null, SQLiteDatabase.OPEN_READONLY);
            Cursor rs = db.rawQuery("SELECT * FROM version", null);

            if (rs != null) {
                resultado = true;
                rs.close();
            }

        } catch (Exception e) {
            Log.e(TAG_EXP, "ARCHIVO INCORRECTO: " + e.getMessage());

        } finally {
            if (db != null && db.isOpen())
                db.close();
        }

        return resultado;
    }

    /**
     * Returns true only if the version table has a row whose version_number equals
     * BIN.MERODATA_VERSION; any exception gives false, and the database is closed in every case.
     */
    public static boolean EsValida(String ruta_de_la_base) {
        Log.e(TAG_EXP," Se comprobara si es valida = "+ ruta_de_la_base);
        boolean resultado = false;
        SQLiteDatabase db = null;

        try {
            db = SQLiteDatabase.openDatabase(ruta_de_la_base, null, SQLiteDatabase.OPEN_READONLY);
            // This first query only proves the table exists; a file without it throws and ends up
            // in the catch.
            Cursor rs = db.rawQuery("SELECT * FROM version", null);

            if (rs != null) {
                rs.close();
                // The version number is concatenated straight into the SQL text.
                rs = db.rawQuery("SELECT * FROM version WHERE version_number=" + BIN.MERODATA_VERSION, null);
                // moveToFirst is true exactly when at least one matching row exists.
                resultado = rs.moveToFirst();
                rs.close();

                Log.d(TAG_EXP, "TABLAS EXISTENTES EN EL ARCHIVO SELECCIONADO");

                if (resultado) {
                    Log.d(TAG_EXP, "merodata version coinside con la aplicacion");
                } else {
                    Log.d(TAG_EXP, "merodata version NO coinside con la aplicacion");
                }
            }

        } catch (Exception e) {
            Log.e(TAG_EXP, "ARCHIVO INCORRECTO: " + e.getMessage());

        } finally {
            if (db != null && db.isOpen())
                db.close();
        }

        return resultado;
    }



    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's up arrow leaves without a choice, reporting RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
        return super.onSupportNavigateUp();
    }

    void NavegarUp() {
        if (!ActualDir.equals(EXTERNA) && !ActualDir.equals(INTERNA)) {
            // Goes up only when the parent can be read; for example, "/a/b/c" becomes "/a/b", then
            // onStart lists it.
            if (new File(new File(ActualDir).getParent()).canRead()) {
                ActualDir = new File(ActualDir).getParent();
                onStart();
            } else {
                Toast.makeText(this, "Requiere permisos de Lectura", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Returns a path on a removable volume, or an empty string when none is found.
     */
    public static String getRemovableDirectory(Context context) {
        String EXT = "";

        // When primary storage is itself removable, its root is used, so EXTERNA then equals
        // INTERNA.
        if (Environment.isExternalStorageRemovable()) {
            EXT = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                File[] FileReturned = ContextCompat.getExternalFilesDirs(context, null);
                // If several app-specific directories are removable, the last one in the array is
                // used.
                for (File Dir : FileReturned) {
                    // A volume that is not mounted comes back as a null entry.
                    if (Dir != null && Environment.isExternalStorageRemovable(Dir)) {
                        EXT = Dir.getAbsolutePath();
                    }
                }
            }
        }

        if (!EXT.isEmpty()) {
            // Climbs out of the app-specific folder, so
            // "/storage/1234-5678/Android/data/app/files" becomes "/storage/1234-5678".
            while (EXT.contains("Android")) {
                EXT = new File(EXT).getParent();
            }
            // The fixed fallback list is tried only when a candidate was found but cannot be read.
            // The fallback paths end in "/", which is dropped so the root matches the parent
            // paths that NavegarUp and onBackPressed compare with it.
            if (!TengoPermisos(EXT)) {
                EXT = new File(getRemovableDirectory2()).getPath();
            }
        }
        return EXT;
    }


    //metodo que revisa algunas rutas no estandar de tarjetas SD
    private static String getRemovableDirectory2() {
        String onDevEx = "/storage/extSdCard/";
        String EXT2 = "/storage/sdcard1/";
        String EXT3 = "/storage/usbcard1/";
        String EXT4 = "/storage/sdcard0/";

        // Checks the four paths in order and keeps the first that exists, giving an empty string
        // when none do.
        if (!EsRemovable(onDevEx)) {
            if (EsRemovable(EXT2)) {
                onDevEx = EXT2;
            } else if (EsRemovable(EXT3)) {
                onDevEx = EXT3;
            } else if (EsRemovable(EXT4)) {
                onDevEx = EXT4;
            } else {
                onDevEx = "";
            }
        }
        return onDevEx;
    }


    private static boolean EsRemovable(String ruta) {
        // A path counts when it exists and is not the same string as INTERNA; nothing here checks
        // that it is actually removable.
        return new File(ruta).exists() && !INTERNA.equals(ruta);
    }


}
