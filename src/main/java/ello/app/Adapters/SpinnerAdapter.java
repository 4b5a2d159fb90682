/*
 * Backs a spinner whose first row always shows a header label in place of the first element of
 * nombres, while every other row shows its own name. The label defaults to "Seleccionar..." and
 * also picks the row layout: the default label uses item_spinner, and any other label uses
 * item_spinner_cointype. getCount and getItem still count and return the hidden first element.
 */
package ello.app.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ello.app.R;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter {
    public Activity mActivity;
    private String mFirst_top_list;
    private TextView mTextViewitem;
    public ArrayList<String> nombres;
    private final String SEL = "Seleccionar...";

    public SpinnerAdapter(Activity mActivity, ArrayList<String> nombres) {
        this.mActivity = mActivity;
        this.nombres = nombres;
        this.mFirst_top_list = SEL;
    }

    /**
     * A custom label equal to "Seleccionar..." behaves the same as the two-argument constructor.
     */
    public SpinnerAdapter(Activity mActivity, ArrayList<String> nombres, String First_top_list) {
        this.mActivity = mActivity;
        this.nombres = nombres;
        mFirst_top_list = First_top_list;
    }

    @Override
    public int getCount() {
        return nombres.size();
    }

    @Override
    public Object getItem(int position) {
        return nombres.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is chosen only when a row is inflated. Since the label is fixed per adapter,
        // recycled rows always have the matching layout.
        if (convertView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            if (mFirst_top_list.equals(SEL)) {
                convertView = inflater.inflate(R.layout.item_spinner, null);
            } else {
                convertView = inflater.inflate(R.layout.item_spinner_cointype, null);
            }
        }
        mTextViewitem = convertView.findViewById(R.id.textViewSpinneritem);
        if (position == 0) {
            mTextViewitem.setText(mFirst_top_list);
        } else {
            mTextViewitem.setText(nombres.get(position));
        }
        return convertView;
    }
}
