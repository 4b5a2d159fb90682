package ello.app.Antes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ello.app.Objetos.BIN;
import ello.app.Objetos.ListaExplorerActivity;
import ello.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Flow: GetTamTask reads the remote size, a dialog asks for confirmation, then DownloadTask writes
 * merodata_part.db, resuming with an HTTP Range request when possible. On success the part file is
 * renamed to merodata.db and result code 23 returns its path.
 */
public class DownloadAct extends AppCompatActivity {

    //Constantes/////////////////////////////////////////////////////////////////////////////////////
    private static final String TAG_DOWN="Download Activity";
    private static final String URL_SIN_IMAGES="https://db.example/app/db/lite/102/merodata.db";
    private static final String URL_CON_IMAGES="https://db.example/app/db/full/102/merodata.db";

    /**
     * Full and lite each keep their own folder, so their partial files never overwrite each other.
     */
    public static final String RUTA_DESCARGA_FULL=BIN.INTERNA+"/Merolico/db/full/";
    public static final String RUTA_DESCARGA_LITE=BIN.INTERNA+"/Merolico/db/lite/";

    public static final String NOMBRE_ARCHIVO_DESCARGA_PART="merodata_part.db";
    private static final String NOMBRE_ARCHIVO_DESCARGA_FINAL="merodata.db";
    private  static final String TITLE1="Descargando.   ";
    private  static final String TITLE2="Descargando..  ";
    private  static final String TITLE3="Descargando... ";
    private  static final String TITLE4="Descargando....";
    private  static final String TITLECOMPLETE="Descarga completada";
    private  static final String RUTA_DE_LA_BASE="ruta_de_la_base";



    //Attributs//////////////////////////////////////////////////////////////////////////////////////

    private String RUTA_DESCARGA;
    private int mTitleState;
    private int pointCounter;
    private ProgressBar mProgressBar;
    private TextView mPorciento_de_Descarga;
    private TextView mTextEstado_de_Descarga;
    private Button mCancelButton;
    private AlertDialog.Builder mDialogPregunta1;
    private String mURL;
    private long mTamano;
    private String mStrTamano;
    private GetTamTask mGetTamTask;
    private DownloadTask mDownloadTask;
    private boolean BackBotonPressedOnce;
    Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CrearProgressCircle();
        mContext=this;  //  Para referirse al contexto de la clase en las tareas internas
        this.setTitle("Descarga");

        //Entrelaza los atributos de la vista
        mTextEstado_de_Descarga=findViewById(R.id.texteditestadodeactualizacion);
        mPorciento_de_Descarga=findViewById(R.id.porciento_descarga);
        mCancelButton=findViewById(R.id.cancel_download_button);

        Animation mBlink=AnimationUtils.loadAnimation(this,R.anim.blinking);
        mTextEstado_de_Descarga.setText("Conectando...");
        mTextEstado_de_Descarga.startAnimation(mBlink);


        //Inicialización de los atributos
        pointCounter=450;
        mTitleState=1;
        // -1 means the size is not known yet. GetTamTask treats it as a failed connection.
        mTamano=-1;
        BackBotonPressedOnce=false;

        //Obtencion de la ruta base y la url
        ActualizarUrl();

        //instanciación de tareas
        mDownloadTask=new DownloadTask(this);
        // An AsyncTask can be executed only once, so each instance serves a single run of this
        // activity.
        mGetTamTask=new GetTamTask();

        //establecimiento del click listener al boton cancell
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext,"Descarga cancelada",Toast.LENGTH_SHORT).show();
                Log.e(TAG_DOWN,"CLICK EN CANCEL");
                // Cancelling a task that never started is allowed. The download loop polls
                // isCancelled, and its finally block still saves progress, so the partial file
                // stays resumable.
                mGetTamTask.cancel(true);
                mDownloadTask.cancel(true);
                finish();
            }
        });

        // arranque command de conexión
        mGetTamTask.execute(mURL);
    }


    /////////////
    // Métodos //
    /////////////

    //Metodo que determina si existe un archivo de descarga parcial
    private boolean ExisteDownloadPart(){
        File objDownloadPart=new File(RUTA_DESCARGA+NOMBRE_ARCHIVO_DESCARGA_PART);
        if(objDownloadPart.exists()){return true;}
        return false;
    }

    //Método que determina si el download_part es el mismo que se desea descargar
    //Compara el tamaño guardado de la descarga anterior y el tamaño del archivo que se desea descargar
    private boolean EsLaMismaDatabase(){
        //captura la variable diccionario en SharePreferences
        SharedPreferences mSharedPref = getApplicationContext().getSharedPreferences(BIN.P2.PREFERENCES,MODE_PRIVATE);
        // 0 is returned when no earlier download was recorded.
        long tamano_antes_db_downloaded=mSharedPref.getLong(BIN.P2.LONG_TAMANO_DESCARGA+RUTA_DESCARGA,0);

        if(tamano_antes_db_downloaded == mTamano){
            Log.e("DownloadAct","Es la misma database");
            return true;
        }
        else Log.e("DownloadAct","No es la misma database");
        return false;
    }

    public void CrearDialogDeseaDescargar(){
        mDialogPregunta1=new AlertDialog.Builder(mContext);
        mDialogPregunta1.setCancelable(false);
        mDialogPregunta1.setTitle("Alerta");
        mDialogPregunta1.setMessage("Usted va a descargar "+mStrTamano);
        Log.e("getTam...",mStrTamano);
        mDialogPregunta1.setPositiveButton("Descargar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resume only when a partial file exists and the server still reports the same
                // total size. Otherwise this variant's partial is deleted, the other's is kept.
                // DownloadTask checks again whether the file exists, so deleting it here is what
                // stops the Range header from being sent.
                boolean mIsResume=ExisteDownloadPart();
                if(mIsResume == true){
                    //Verificación de que la descarga no sea la misma de cuando se pauso para no hacer descargar sin revisar si
                    //El archivo esta corrompido
                    if(EsLaMismaDatabase()==true) mDownloadTask.execute(mURL);//resume
                    else{
                        new File(RUTA_DESCARGA+NOMBRE_ARCHIVO_DESCARGA_PART).delete();
                        mDownloadTask.execute(mURL);
                    }
                }
                else mDownloadTask.execute(mURL);
            }
        });
        mDialogPregunta1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Deletes both the lite and full partial files, whatever RUTA_DESCARGA is, and can be called
     * without an instance.
     */
    public static void BorrarDownloadPart(){
        Log.e("DownloadAct","Borrada download_part");
        new File(RUTA_DESCARGA_LITE+NOMBRE_ARCHIVO_DESCARGA_PART).delete();
        new File(RUTA_DESCARGA_FULL+NOMBRE_ARCHIVO_DESCARGA_PART).delete();
    }

    //Método que prepara la barra de progreso de la descarga
    private void CrearProgressCircle(){
        mProgressBar=findViewById(R.id.progressBarDownload);
        mProgressBar.setMax(100);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Cuts the value to at most two decimals without rounding. Examples: 512 gives "512 B", 1536
     * gives "1.5 KB", and 5000000 gives 4.7683716, shown as "4.76 MB".
     */
    public static String getTamStr(long tam){
        String TamStr;
        Log.e("antes de divir",String.valueOf(tam));
        if(tam<1024) TamStr=String.valueOf(tam);//Bytes
        else if(tam<1048576) TamStr=String.valueOf((float)tam/1024);//K
        else TamStr=String.valueOf((float)tam/1048576);
        Log.e("antes redondear",TamStr);
        int punto=0;
        //Redondeo...
        //Eliminando los decimales cuando llega al parametro
        for(int i=0;i<TamStr.length();i++){
            if(TamStr.charAt(i)=='.'){//Punto
                punto=i;
                continue;
            }
            // punto stays 0 only while no point has been seen, because a formatted number never
            // starts with '.'.
            if(punto!=0 && i-punto> 2) {
                TamStr= TamStr.substring(0,i);//Eliminando a partir de
                break;
            }
        }
        Log.e("luego redondear",TamStr);
        if(tam<1024) TamStr=TamStr.concat(" B");
        else if(tam<1048576) TamStr=TamStr.concat(" KB");
        else TamStr=TamStr.concat(" MB");
        return TamStr;
    }

    //Método que determina la ruta base y la url
    private void ActualizarUrl(){//Actualiza el address si tiene imágenes o si no las tiene
        // 23 selects the full database with images and 24 the lite one. A missing extra leaves 0
        // and ends the activity.
        int REQ=0;
        if(getIntent().hasExtra("REQ")) {
            REQ=getIntent().getExtras().getInt("REQ");
        }
        SharedPreferences mSharedPref = getSharedPreferences(BIN.P2.PREFERENCES,MODE_PRIVATE);
        if(REQ==23){//Con imágenes
            mURL=mSharedPref.getString(BIN.P2.URL_CON_IMAGENES,URL_CON_IMAGES);
            RUTA_DESCARGA=RUTA_DESCARGA_FULL;
        }
        else if(REQ==24){//Sin imágenes
            mURL=mSharedPref.getString(BIN.P2.URL_SIN_IMAGENES,URL_SIN_IMAGES);
            RUTA_DESCARGA=RUTA_DESCARGA_LITE;
        }
        else{//No se tiene clar cual es la ruta
            Log.e(TAG_DOWN,"REQUEST NO DEFINIDA. (NO SE TIENE CLARIDAD DE LA URL)");
            Toast.makeText(this,"Error 1001",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    //Método que reinicia el contado por puntos, de los puntos suspensivos
    private void ActualizarEstado(){
        // The dots advance only once every 451 calls. Calls come from each progress update, so the
        // speed follows the number of 4096-byte reads. The text cycles TITLE1 to TITLE4.
        if(pointCounter <450) pointCounter++;
        else{
            pointCounter=0;
            if(mTitleState==4){
                mTextEstado_de_Descarga.setText(TITLE4);
                mTitleState=1;
            }
            else if(mTitleState==3) {
                mTextEstado_de_Descarga.setText(TITLE3);
                mTitleState=4;
            }
            else if(mTitleState==2) {
                mTextEstado_de_Descarga.setText(TITLE2);
                mTitleState=3;
            }
            else if(mTitleState ==1) {
                mTextEstado_de_Descarga.setText(TITLE1);
                mTitleState = 2;
            }
        }
    }

    //Método que anula el comportamiento por defecto del boton atras
    @Override
    public void onBackPressed() {
        // A second press within 5 seconds cancels both tasks and leaves. The first press only arms
        // the exit.
        if(BackBotonPressedOnce){
            mGetTamTask.cancel(true);
            mDownloadTask.cancel(true);
            super.onBackPressed();
            finish();
        }
        else{
            BackBotonPressedOnce=true;
            Toast.makeText(this,"Pulse otra vez para cancelar la descarga",Toast.LENGTH_SHORT).show();
            // Disarms the double-press after 5000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BackBotonPressedOnce=false;
                }
            }, 5000);
        }
    }

    //Método que determina si el usuario volvió a la pestaña anterior
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    ////////////
    // Tareas //
    ////////////

    public class DownloadTask extends AsyncTask<String, Integer, String> {

        private long totalBytes;
        public DownloadTask(Context context) {}

        @Override
        protected void onCancelled() {
            Log.e(TAG_DOWN,"Cancelada la actividad asyncronica");
            super.onCancelled();
        }




        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setIndeterminate(false);
            ActualizarEstado();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            //sUrl es un array
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            // Resume is decided by the partial file existing, not by anything stored in
            // preferences.
            boolean mIsResume=ExisteDownloadPart();
            // Loaded before connecting, so an attempt that fails early saves the count back
            // unchanged instead of 0.
            if(mIsResume) totalBytes=CargarProgresoDescarga();
            File originalFile = new File(RUTA_DESCARGA+NOMBRE_ARCHIVO_DESCARGA_PART);

            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();

                // The Range start equals the bytes already on disk, so a 206 reply carries only
                // the remainder.
                if(mIsResume==true) //Se pide al servidor continuar desde el tamaño del archivo parcial
                    connection.setRequestProperty("Range","bytes="+originalFile.length()+"-");

                connection.connect();

                // Solo se continúa si el servidor respondió OK o contenido parcial
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK
                        && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();


                // A server that ignores Range answers 200 with the whole file, which then replaces
                // the partial one from the start.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) mIsResume=false;

                input = connection.getInputStream();
                Log.e(TAG_DOWN,"RUTA DE DESCARGA:  "+RUTA_DESCARGA);
                (new File(RUTA_DESCARGA)).mkdirs();
                // Append mode when resuming, so new bytes follow the existing partial content.
                if(mIsResume) output= new FileOutputStream(RUTA_DESCARGA+NOMBRE_ARCHIVO_DESCARGA_PART,true);
                else output = new FileOutputStream(RUTA_DESCARGA+NOMBRE_ARCHIVO_DESCARGA_PART);


                byte data[] = new byte[4096];
                int count;
                // When resuming, the counter continues from the saved value loaded above, so the
                // percentage carries on from where the last run stopped; else it starts at 0.
                if(!mIsResume) totalBytes=0;

                while ((count = input.read(data)) != -1) {//lectura de los bytes enviados por el servidor

                    //Si la tarea fue cancelada se detiene la lectura
                    if(isCancelled()){
                        Log.e(TAG_DOWN,"INPUT STREAM CERRADO BIEN: ");
                        input.close();
                        break;
                    }
                    totalBytes+= count;


                    //Barra de progreso
                    if(mTamano>0)//Solo si se conoce el tamaño total
                        publishProgress((int) (totalBytes * 100 / mTamano));
                    output.write(data, 0, count);
                }
            }
            catch (Exception e) {
                return e.toString();
            }
            finally {
                // Runs on every exit (success, error or cancel), so the stored byte count and size
                // always reflect the last attempt.
                SalvarProgresoDescarga();

                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                }

                catch (IOException ignored) {

                }

                if (connection != null) connection.disconnect();
            }
            return null;
        }

        private long CargarProgresoDescarga(){
            //captura la variable diccionario en SharePreferences
            SharedPreferences mSharedPref = getApplicationContext().getSharedPreferences(BIN.P2.PREFERENCES,MODE_PRIVATE);
            Log.e("cargado-totalBytes-",String.valueOf(mSharedPref.getLong(BIN.P2.LONG_PART+RUTA_DESCARGA,0)));
            return (mSharedPref.getLong(BIN.P2.LONG_PART+RUTA_DESCARGA,0));
        }

        /**
         * Stores the byte count and the total size together, under keys of this variant (full or
         * lite). EsLaMismaDatabase compares the size on the next attempt.
         */
        private void SalvarProgresoDescarga(){//Se llama siempre que se detiene el download_part
            //captura la variable diccionario en SharePreferences
            SharedPreferences mSharedPref = getApplicationContext().getSharedPreferences(BIN.P2.PREFERENCES,MODE_PRIVATE);
            SharedPreferences.Editor mEditor=mSharedPref.edit();
            mEditor.putLong(BIN.P2.LONG_PART+RUTA_DESCARGA,totalBytes);

            Log.e("salvado-totalBytes-",String.valueOf(totalBytes));
            mEditor.putLong(BIN.P2.LONG_TAMANO_DESCARGA+RUTA_DESCARGA,mTamano);

            Log.e("salvado-totalBytes-",String.valueOf(totalBytes));
            //Commando de salvado
            mEditor.commit();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            mProgressBar.setProgress(progress[0]);
            mPorciento_de_Descarga.setText(String.valueOf(progress[0]).concat(" %"));
            ActualizarEstado();
        }


        @Override
        protected void onPostExecute(String result) {
            // A non-null result is an error text from doInBackground. The partial file is kept for
            // a later resume.
            if (result!=null) {
                Toast.makeText(mContext, "Error en la Descarga", Toast.LENGTH_LONG).show();
                Log.e(TAG_DOWN, result);
                SalvarProgresoDescarga();
                finish();
            }
            else {
                mTextEstado_de_Descarga.setText(TITLECOMPLETE);
                Toast.makeText(mContext,"Descarga Completada",Toast.LENGTH_SHORT).show();
                mProgressBar.setVisibility(View.GONE);
                // After completion the cancel button is given a listener that does nothing.
                mCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Si el proceso termino el boton de cancelar no hacer nada
                    }
                });

                // Must come before the part file is deleted, as this step validates and renames it.
                // The other variant's part file is kept.
                AdministrarArchivoYaDescargado();
                new File(RUTA_DESCARGA+NOMBRE_ARCHIVO_DESCARGA_PART).delete();

            }
        }

        private void AdministrarArchivoYaDescargado(){

            boolean problemab=false;
            String problema="";

            String prueba=RUTA_DESCARGA+NOMBRE_ARCHIVO_DESCARGA_PART;
            // merodata.db is replaced only when the part file passes EsValida.
            if(ListaExplorerActivity.EsValida(prueba)){

                // The previous merodata.db is removed before the rename.
                new File(RUTA_DESCARGA+NOMBRE_ARCHIVO_DESCARGA_FINAL).delete();
                if(!new File(RUTA_DESCARGA+NOMBRE_ARCHIVO_DESCARGA_PART).renameTo(new File(RUTA_DESCARGA+NOMBRE_ARCHIVO_DESCARGA_FINAL))){
                    problema="Error de escritura. Cambie manualmente el archivo merodata_part a merodata.db";
                    problemab=true;
                }
            }
            else {
                problema="Archivo Descargado Corrupto";
                problemab=true;
            }

            if(problemab){
                Toast.makeText(mContext,problema,Toast.LENGTH_LONG).show();
                finish();
            }
            else{
                // The caller reads result code 23 and the final path under "ruta_de_la_base".
                DownloadAct.this.setResult(23,new Intent().
                        putExtra(RUTA_DE_LA_BASE,RUTA_DESCARGA+NOMBRE_ARCHIVO_DESCARGA_FINAL));
                finish();
            }

        }
    }







    public class GetTamTask extends  AsyncTask<String, Integer, String>{

        @Override
        protected String doInBackground(String... sUrl) {
            // Reset on every run, so a thrown exception leaves -1.
            mTamano=-1;
            HttpURLConnection connection=null;
            try{
                URL url=new URL(sUrl[0]);
                connection=(HttpURLConnection) url.openConnection();
                connection.connect();
                // A non-OK status is only logged and the length is still read. getContentLength
                // returns -1 when the length is unknown, which also counts as failure below.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {//Si no hay resultados del servidor

                    Log.e(TAG_DOWN,"HTTP NO OK: ");
                }
                mTamano=connection.getContentLength();
            }
            catch (Exception e){
                Log.e("exept tamanotask",e.getMessage());
            }
            finally {
                if (connection != null) connection.disconnect();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String s) {

            if(mTamano ==-1){
                Toast.makeText(mContext,"Error en la Descarga",Toast.LENGTH_SHORT).show();
                finish();
            }
            else{
                mTextEstado_de_Descarga.setText("Preparando...");
                mTextEstado_de_Descarga.clearAnimation();
                mStrTamano=getTamStr(mTamano);
                CrearDialogDeseaDescargar();
                mDialogPregunta1.show();

            }
            mProgressBar.setVisibility(View.VISIBLE);
            super.onPostExecute(s);
        }

    }
}
