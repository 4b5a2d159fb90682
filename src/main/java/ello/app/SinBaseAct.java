/*
 * Lets the user choose where the ads database comes from, either when none is set up or when
 * opened with the REQ2 extra for an update. On a normal start, a stored path that passes
 * ListaExplorerActivity.EsValida skips this screen. Otherwise a button picks a file by hand,
 * downloads with or without images, or searches storage in the background. A click that is waiting
 * on a permission is saved and replayed when the grant arrives. Each route ends by saving the path
 * through DB_bin and opening PublicacionesAct with it, then finishing.
 */
package ello.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import ello.app.Antes.CandidatasAct;
import ello.app.Antes.DownloadAct;
import ello.app.Databases.DB_bin;
import ello.app.Databases.Merodata;
import ello.app.Objetos.BIN;
import ello.app.Objetos.BusquedaRecursivaArchivo;
import ello.app.Objetos.ListaExplorerActivity;

import java.util.ArrayList;
import java.util.Random;

public class SinBaseAct extends AppCompatActivity {

    private static final String TAG_SIN_BASE = "SIN BASE ACTIVITY";
    /**
     * Extra key under which the chosen path is read from explorer and download results and passed
     * on to PublicacionesAct.
     */
    private static final String RUTA_DE_LA_BASE = "ruta_de_la_base";

    private String ruta_de_la_base;
    /**
     * True when launched with REQ2; back then leaves at once instead of asking for a second press.
     */
    private boolean InvocadaDesdeOtraActivity;
    private ProgressBar progressBar;
    private TareaAsyBuscarEnTodo mTareaAsyBuscarEnTodo;

    /**
     * Button clicked while a permission was missing; estaPendiente tells whether that click still
     * has to be replayed.
     */
    private int idBotonPendiente;
    private boolean estaPendiente;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sin_base_activity);
        estaPendiente = false;
        InvocadaDesdeOtraActivity = false;
        progressBar = findViewById(R.id.cargando);
        mTareaAsyBuscarEnTodo = null;
        setTitle("Sin Base de Datos");
        // Asks for storage access on start. The answer is ignored here, and since no click is
        // pending yet, a grant replays nothing.
        Tiene_PermisosEscLect();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().hasExtra("REQ2")) {
            InvocadaDesdeOtraActivity = true;
            BackBotonPressedOnce = false;
            setTitle("Actualizar");
            Log.e("SinBaseAct", "invocada por boton actualizar");
        } else //Iniciar normal!
        {

            DB_bin AccesoBinario = new DB_bin(this);

            // A stored path that fails the validity check is ignored, and the screen stays open so
            // the user can pick another.
            if (AccesoBinario.TEX.Tiene_Ruta()) {
                ruta_de_la_base = AccesoBinario.TEX.SacarRuta();

                if (ListaExplorerActivity.EsValida(ruta_de_la_base))
                    iniciarPublicacionesActivity();

            }


            AccesoBinario.close_bin();
        }


    }


    /**
     * Requests INTERNET under code 12 when it is missing and returns false, so the caller waits
     * for onRequestPermissionsResult.
     */
    private boolean Tiene_PermisosInternet() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.INTERNET},
                    12);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks read access first and only then write access, requesting whichever is missing first
     * under code 17; returns true only when both are granted.
     */
    private boolean Tiene_PermisosEscLect() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    17);
            return false;
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        17);
                return false;
            } else return true;

        }


    }


    /**
     * Cancels any search still running and hides the spinner first, so only the newest request
     * shows progress. Request codes 22, 23 and 24 tell onActivityResult which of explorer,
     * download with images and download without images is answering.
     */
    public void Buscar_Base_Clic(int idboton) {

        if (mTareaAsyBuscarEnTodo != null)
            mTareaAsyBuscarEnTodo.cancel(true);

        progressBar.setVisibility(View.GONE);


        switch (idboton) {
            case R.id.buscarBaseManualBoton:
                startActivityForResult(new Intent(this, ListaExplorerActivity.class), 22);
                break;

            case R.id.Descargar_boton:
                startActivityForResult(
                        new Intent(this, DownloadAct.class)
                                .putExtra("REQ", 23), 23);
                break;

            case R.id.Descargar_boton_sin_imagenes:
                startActivityForResult(
                        new Intent(this, DownloadAct.class)
                                .putExtra("REQ", 24), 24);
                break;


            case R.id.BuscarBase_boton:

                mTareaAsyBuscarEnTodo = new TareaAsyBuscarEnTodo();
                mTareaAsyBuscarEnTodo.execute();
                break;

            default:
                break;


        }


    }

    /**
     * Records the button first so that a later permission grant can replay it; storage access is
     * needed for every button, and internet access only for the two downloads.
     */
    public void Buscar_Base_Clic(View v) {
        idBotonPendiente = v.getId();

        if (!Tiene_PermisosEscLect()) {
            estaPendiente = true;
            return;
        }

        if (idBotonPendiente == R.id.Descargar_boton_sin_imagenes || idBotonPendiente == R.id.Descargar_boton) {
            if (!Tiene_PermisosInternet()) {
                estaPendiente = true;
                return;
            }
        }

        Buscar_Base_Clic(v.getId());
    }


    /**
     * A path is taken only when the request code pairs with the expected result code: 22 with 22,
     * either download (23 or 24) with 23, and the candidate list 610 with 610. The candidate list
     * returns its path under BIN.SELECT rather than RUTA_DE_LA_BASE. Any other pair, such as a
     * cancelled child, only logs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22 && resultCode == 22) {
            ruta_de_la_base = data.getStringExtra(RUTA_DE_LA_BASE);
            GuardarDireccion();
            iniciarPublicacionesActivity();
        } else if (requestCode == 23 && resultCode == 23) // con imagenes
        {
            ruta_de_la_base = data.getStringExtra(RUTA_DE_LA_BASE);
            Log.d(TAG_SIN_BASE, "SE DESCARGO CON IMAGENES, COMENZAR ACTIVIDAD: " + ruta_de_la_base);

            GuardarDireccion();
            iniciarPublicacionesActivity();

        } else if (requestCode == 24 && resultCode == 23) // sin imagenes
        {
            ruta_de_la_base = data.getStringExtra(RUTA_DE_LA_BASE);
            Log.d(TAG_SIN_BASE, "SE DESCARGO SIN IMAGENES, COMENZAR ACTIVIDAD: " + ruta_de_la_base);

            GuardarDireccion();
            iniciarPublicacionesActivity();


        } else if (requestCode == 610 && resultCode == 610) // mas de uno
        {
            ruta_de_la_base = data.getStringExtra(BIN.SELECT);
            Log.d(TAG_SIN_BASE, "SE SELECCIONO ESTA DATABASE DE VARIAS A ELEGIR: " + ruta_de_la_base);
            GuardarDireccion();
            iniciarPublicacionesActivity();
        } else {
            Log.d(TAG_SIN_BASE, "Result a Cancelado por el usuario");
        }


    }


    /**
     * Searches storage for candidate databases off the UI thread, with the spinner shown from
     * start to finish.
     */
    private class TareaAsyBuscarEnTodo extends AsyncTask<Void, Integer, Void> {
        private ArrayList<String> RutasCandidatas;

        @Override
        protected void onPreExecute() {

            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... params) {


            BusquedaRecursivaArchivo buscador = new BusquedaRecursivaArchivo();
            buscador.Buscar_todas_en_todo(getBaseContext());
            RutasCandidatas = buscador.getmRutas_Candidatas();


            return null;
        }


        @Override
        protected void onPostExecute(Void v) {

            progressBar.setVisibility(View.GONE);

            // Zero results give a toast, a single result is used directly, and several go to
            // CandidatasAct, which answers under request code 610.
            int CANTIDAD_DE_CANDIDATAS = RutasCandidatas.size();

            if (CANTIDAD_DE_CANDIDATAS == 0) {
                Toast.makeText(getBaseContext(), "Base de datos no encontrada", Toast.LENGTH_SHORT).show();
            } else //encontre una o mas !
            {
                if (CANTIDAD_DE_CANDIDATAS == 1) {
                    ruta_de_la_base = RutasCandidatas.get(0);
                    GuardarDireccion();
                    iniciarPublicacionesActivity();
                } else // varias
                {

                    // Each path is followed by a semicolon, so /a.db and /b.db become
                    // "/a.db;/b.db;".
                    String rutasEncadenadas = "";
                    for (int i = 0; i < RutasCandidatas.size(); i++) {
                        rutasEncadenadas = rutasEncadenadas.concat(RutasCandidatas.get(i)).concat(";");
                    }


                    startActivityForResult(
                            new Intent(SinBaseAct.this, CandidatasAct.class).putExtra(BIN.SELECT, rutasEncadenadas)
                            , 610);
                }
                super.onPostExecute(v);
            }


        }


    }


    /**
     * Persists the chosen path so the next normal start can skip this screen.
     */
    private void GuardarDireccion() {
        DB_bin AccesoBinario = new DB_bin(this);
        AccesoBinario.TEX.GuardarRuta(ruta_de_la_base);
        AccesoBinario.close_bin();
    }

    private void AjustesVersion() {

        Merodata test = new Merodata(this, ruta_de_la_base);
        Log.e("Version de Merodata ", String.valueOf(test.getMerodataVersion()));
        test.CerrarDB();
    }


    /**
     * Code 12 is internet and 17 is storage. On a grant with a click pending, the saved button
     * runs through the int overload, which makes no further permission check. A refused internet
     * request shows a toast, while a refused storage request does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            case 12:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getBaseContext(), "Requiere permisos de Internet ", Toast.LENGTH_SHORT).show();
                } else {
                    if (estaPendiente) {
                        Buscar_Base_Clic(idBotonPendiente);
                        estaPendiente = false;
                    }
                }
                break;
            case 17:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (estaPendiente) {
                        Buscar_Base_Clic(idBotonPendiente);
                        estaPendiente = false;
                    }
                }


                break;


        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Passes the path on, sets result 42 for any caller and finishes, so back does not return
     * here.
     */
    private void iniciarPublicacionesActivity() {
        startActivity(
                new Intent(this, PublicacionesAct.class)
                        .putExtra(RUTA_DE_LA_BASE, ruta_de_la_base)
        );

        setResult(42);
        finish();
    }


    /**
     * Up navigation goes through onBackPressed, so it follows the same double-press rule.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private boolean BackBotonPressedOnce;

    /**
     * When started normally, the first back press only sets a flag and shows a toast, and a second
     * press within 5000 ms leaves; when invoked with REQ2 it leaves at once.
     */
    @Override
    public void onBackPressed() {

        if (!InvocadaDesdeOtraActivity) {
            if (BackBotonPressedOnce) {
                super.onBackPressed();
            } else {
                BackBotonPressedOnce = true;
                Toast.makeText(this, "Pulse otra vez para salir", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BackBotonPressedOnce = false;
                    }
                }, 5000);


            }
        } else {
            super.onBackPressed();
        }


    }


    public static final Random RANDOM = new Random();


}
