/*
 * Lists one folder for a file picker. The constructor scans the folder once into mListaDir, and
 * getView turns each name back into a path under mActualDir to pick a folder or database icon;
 * both join the name to the folder with "/".
 */
package ello.app.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ello.app.R;

import java.io.File;
import java.util.ArrayList;

public class ListaExplorerAdapter extends BaseAdapter {
    public Activity mActivity;
    public String mActualDir;
    private TextView ruta;
    private ImageView icono_file;
    public ArrayList<String> mListaDir;
    /**
     * Builds the whole list eagerly, so later changes on disk show only in a new adapter. Example:
     * a folder holding "a.db", "notes.txt" and an empty folder "x" gives ["...", "a.db"].
     */
    public ListaExplorerAdapter(Activity mActivity, String ActualDir) {
        File directorio = new File(ActualDir);
        ArrayList<String> entradas = new ArrayList<>();
        // The "..." entry is always at position 0, so getCount is never below 1.
        entradas.add("...");
        // A path that cannot be listed gives a list holding only "...". The folder is listed once,
        // and each entry is looked at once.
        String[] nombres = directorio.list();
        for(int i=0;nombres!=null&&i<nombres.length;i++){
            File entrada = new File(ActualDir+"/"+nombres[i]);
            String[] contenido = entrada.list();
            // A directory shows only if it has at least one entry. Empty folders, and folders that
            // cannot be listed, never appear.
            if(entrada.isDirectory()&&contenido!=null&&contenido.length!=0){
                entradas.add(nombres[i]);
            }else if(entrada.isFile()){
                // Among plain files, only names ending in ".db" are kept; the match is
                // case-sensitive.
                if(nombres[i].endsWith(".db")){
                    entradas.add(nombres[i]);
                }
            }
        }
        mListaDir = entradas;
        this.mActivity = mActivity;
        this.mActualDir=ActualDir;
    }

    @Override
    public int getCount() {
        return mListaDir.size();
    }

    @Override
    public Object getItem(int position) {
        return mListaDir.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_lista_explorer, null);
        }
        icono_file=convertView.findViewById(R.id.file_icono);
        ruta=convertView.findViewById(R.id.dirListitem);
        // The file type is read from disk again here rather than kept from the constructor; a path
        // that is neither a directory nor a file gets no setImageResource call.
        File archivo = new File(mActualDir+"/"+getItem(position));
        if(archivo.isDirectory()){
            icono_file.setImageResource(R.drawable.baseline_folder);
        }else if(archivo.isFile()){
            icono_file.setImageResource(R.drawable.xml_db_archive);
        }
        ruta.setText((String) getItem(position));

        return convertView;
    }
}
