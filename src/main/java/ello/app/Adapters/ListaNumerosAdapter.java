/*
 * Shows a list of phone numbers, one row each, with "Tel: " put before every number.
 */
package ello.app.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ello.app.R;

import java.util.ArrayList;

public class ListaNumerosAdapter extends BaseAdapter {
    Activity mContext;
    ArrayList<String> mContactosList;
    TextView mNumber;

    /**
     * The list is held by reference, not copied, so getCount and getView always read its current
     * contents.
     */
    public ListaNumerosAdapter(Activity context, ArrayList<String> contactos_list) {
        mContactosList = contactos_list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mContactosList.size();
    }

    @Override
    public Object getItem(int position) {
        return mContactosList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only its text is replaced.
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.item_contacto_llamar, null);
        }
        mNumber = convertView.findViewById(R.id.textview_item_contact_number);
        mNumber.setText("Tel: " + mContactosList.get(position));

        return convertView;
    }
}
