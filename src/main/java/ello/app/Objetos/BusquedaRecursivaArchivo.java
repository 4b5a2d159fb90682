package ello.app.Objetos;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

//Se utiliza para obtener las rutas de merodata que pueden existir en la memoria
public class BusquedaRecursivaArchivo  {

    /**
     * Accumulates across searches. Call VaciarListaRutas before a new search to avoid duplicates.
     */
    final ArrayList<String> mRutas_Candidatas = new ArrayList<>();

    public BusquedaRecursivaArchivo() {
    }

    /**
     * Searches internal storage first, then removable storage, each only if its permission check
     * passes.
     */
    public void Buscar_todas_en_todo(Context context){

        //en el directorio 0 ( interna)
        if(ListaExplorerActivity.TengoPermisos(BIN.INTERNA)) {
            BuscandoTodas(new File(BIN.INTERNA));
        }

        //en el directorio 1 (externa)
        String EXTERNA = ListaExplorerActivity.getRemovableDirectory(context);
        if(ListaExplorerActivity.TengoPermisos(EXTERNA)) {
            BuscandoTodas(new File(EXTERNA));
        }
    }

    //lista los archivos dentro de del directorio y llama asi misma a sus sub directorios
    private void BuscandoTodas(File Directorio) {

        File archivos_dentro[] = Directorio.listFiles();

        for (File i : archivos_dentro) {

            if(ListaExplorerActivity.TengoPermisos(i.getAbsolutePath())) {

                // Keeps only files named exactly NOMBRE_DB that also pass EsValida.
                if (i.isFile() && BIN.NOMBRE_DB.equals(i.getName())) {
                    if(ListaExplorerActivity.EsValida(i.getAbsolutePath())){
                        Log.e("db base encontrada",i.getAbsolutePath());
                        mRutas_Candidatas.add(i.getAbsolutePath()); //guardo la Ruta del Archivo
                    }
                } else if (i.isDirectory() && i.list().length != 0) {
                    // i es una carpeta no vacia: se busca dentro de ella
                    BuscandoTodas(new File(i.getAbsolutePath()));
                }
            }
        }
    }

    public ArrayList<String> getmRutas_Candidatas() {
        return mRutas_Candidatas;
    }

    public void VaciarListaRutas(){
        mRutas_Candidatas.clear();
    }


}
