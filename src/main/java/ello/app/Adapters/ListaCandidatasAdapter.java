/*
 * Lists candidate database files for the user to pick from, one row per path in the given list.
 * Each row shows the file's size on disk. It also shows the timestamp from the first row of that
 * database's meta table as a date, plus whether the database holds images. Every getView opens the
 * database, reads from it, and closes both the cursor and the database before returning.
 */
package ello.app.Adapters;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ello.app.Antes.DownloadAct;
import ello.app.Databases.Merodata;
import ello.app.Objetos.BIN;
import ello.app.R;

import java.io.File;
import java.util.ArrayList;

public class ListaCandidatasAdapter extends BaseAdapter {



    private Merodata mMerodata;
    public Activity mActivity;
    public ArrayList<String> mListaCandidatas;

    TextView tamano;
    TextView fecha;

    public ListaCandidatasAdapter(Activity activity, ArrayList<String> ListaCandidatas ){
        mActivity = activity;
        mListaCandidatas = ListaCandidatas;
    }
    @Override
    public int getCount() {
        return mListaCandidatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mListaCandidatas.get(position);
    }

    /**
     * Rows have no stable id; every position returns 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_lista_candidatas,null);
        }

        tamano = convertView.findViewById(R.id.candidatas_tam_textview);
        fecha = convertView.findViewById(R.id.candidatas_fecha_textview);

        tamano.setText(DownloadAct.getTamStr(new File(mListaCandidatas.get(position)).length()));

        mMerodata = new Merodata(mActivity,mListaCandidatas.get(position));
        Cursor cursor = mMerodata.getSimpleCursor("Select timestamp,image from meta");
        cursor.moveToFirst();

        String fecha_str = BIN.getFechaStr(cursor.getLong(0));

        // A stored image value of "0" marks a database without images; any other value counts as
        // having them.
        if (cursor.getString(1).equals("0"))
            fecha_str += " (sin imágenes)";
        else
            fecha_str += " (con imágenes)";

        fecha.setText(fecha_str);


        cursor.close();
        mMerodata.CerrarDB();
        return convertView;
    }
}
