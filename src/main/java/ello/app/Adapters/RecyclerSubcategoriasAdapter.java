/*
 * Lists the subcategory names of one category; each row shows one name, and a tap hands that name
 * to the Subcategoria_I callback.
 */
package ello.app.Adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ello.app.PublicacionesAct;
import ello.app.R;

import java.util.List;

public class RecyclerSubcategoriasAdapter extends RecyclerView.Adapter<RecyclerSubcategoriasAdapter.itemSubcat_Holder> {
    /**
     * Held by reference from the caller; getItemCount and onClick read it live.
     */
    List<String> lista_subcategoras;
    PublicacionesAct.Subcategoria_I mSubcategoria_i;


    public RecyclerSubcategoriasAdapter(List<String> lista, PublicacionesAct.Subcategoria_I subcategoria_i) {
        this.lista_subcategoras = lista;
        this.mSubcategoria_i = subcategoria_i;
    }

    @NonNull
    @Override
    public itemSubcat_Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gavetero_subcategorias, parent, false);
        return new itemSubcat_Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull itemSubcat_Holder holder, int position) {
        holder.sub_title.setText(lista_subcategoras.get(position));
    }

    @Override
    public int getItemCount() {
        return lista_subcategoras.size();
    }

    /**
     * The holder is its own click listener, set once when the holder is made, so reused holders
     * need no new listener.
     */
    public class itemSubcat_Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView sub_title;

        public itemSubcat_Holder(@NonNull View itemView) {
            super(itemView);
            sub_title = itemView.findViewById(R.id.draw_menu_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The name is looked up by the holder's current adapter position, so a recycled row
            // reports the item now bound to it.
            mSubcategoria_i.Click_Subcategoria(lista_subcategoras.get(getAdapterPosition()));
        }
    }
}
