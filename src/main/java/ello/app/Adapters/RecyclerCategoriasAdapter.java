/*
 * Shows categories as an expandable two-level menu. Each row takes one key of the map and shows it
 * with an icon chosen from the category id that Merodata gives for that name. It fills a nested
 * RecyclerView with the key's list through RecyclerSubcategoriasAdapter, which passes taps to the
 * Subcategoria_I callback. isExpandedArray holds one open/closed flag per row. A tap flips the
 * flag while the row's arrow rotates, and the nested list is expanded or collapsed when the
 * rotation ends.
 */
package ello.app.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import ello.app.Databases.DB_bin;
import ello.app.Databases.Merodata;
import ello.app.Objetos.expand;
import ello.app.PublicacionesAct;
import ello.app.R;

import java.util.HashMap;
import java.util.List;

public class RecyclerCategoriasAdapter extends RecyclerView.Adapter<RecyclerCategoriasAdapter.item_categoriaHolder> {

    /**
     * Rows are matched to keys by position in keySet().toArray(), so row order is the map's
     * iteration order.
     */
    private HashMap<String, List<String>> mMap;
    private RecyclerSubcategoriasAdapter mRecyclerSubcategoriasAdapter;
    /**
     * Indexed by adapter position and sized from the map at construction; every row starts as
     * expanded.
     */
    private boolean[] isExpandedArray;
    private Merodata mMerodata;
    private Context mAct;
    private PublicacionesAct.Subcategoria_I subcategoria_i;

    public RecyclerCategoriasAdapter(Context context, HashMap<String,
            List<String>> map, PublicacionesAct.Subcategoria_I subcategorias_interface) {
        this.mMap = map;
        this.mAct = context;
        isExpandedArray = new boolean[mMap.size()];
        for (int i = 0; i < mMap.size(); i++) {
            isExpandedArray[i] = true;
        }
        mMerodata = DB_bin.Obtener_Merodata(context);
        subcategoria_i = subcategorias_interface;
    }

    @NonNull
    @Override
    public item_categoriaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gavetero_categorias, parent, false);

        return new item_categoriaHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull item_categoriaHolder holder, int position) {
        // Only the arrow image follows the flag here; the nested list's height is changed only
        // from Click_Expandable_Icon.
        if (isExpandedArray[position]) {
            holder.expand_icon.setImageResource(R.drawable.xml_expand_less);

        } else {
            holder.expand_icon.setImageResource(R.drawable.xml_expand_more);
        }

        holder.cat_title.setText((String) mMap.keySet().toArray()[position]);
        PonerleIcono(holder.cat_icon, mMerodata.getCategorieIdByName((String) mMap.keySet().toArray()[position]));
        // A new subcategory adapter is made on each bind; the field keeps only the one from the
        // latest bind.
        mRecyclerSubcategoriasAdapter = new RecyclerSubcategoriasAdapter(mMap.get(mMap.keySet().toArray()[position]), subcategoria_i);
        holder.mRecyclerViewSubcategorias.setAdapter(mRecyclerSubcategoriasAdapter);
    }

    /**
     * Maps a category id to its drawable. Ids 100 and 102 to 109 have icons; any other id, 101
     * among them, leaves the ImageView's current image as it is.
     */
    private void PonerleIcono(ImageView Icono, int catid) {
        if (catid == 100) {
            Icono.setImageResource(R.drawable.xml_100_computadoras);
        } else if (catid == 102) {
            Icono.setImageResource(R.drawable.xml_102_compra_venta);
        } else if (catid == 103) {
            Icono.setImageResource(R.drawable.xml_103_servicios);
        } else if (catid == 104) {
            Icono.setImageResource(R.drawable.xml_104_moviles);
        } else if (catid == 105) {
            Icono.setImageResource(R.drawable.xml_105_portatiles);
        } else if (catid == 106) {
            Icono.setImageResource(R.drawable.xml_106_consolas);
        } else if (catid == 107) {
            Icono.setImageResource(R.drawable.xml_107_viviendas);
        } else if (catid == 108) {
            Icono.setImageResource(R.drawable.xml_108_autos);
        } else if (catid == 109) {
            Icono.setImageResource(R.drawable.xml_109_empleos);
        }
    }

    @Override
    public int getItemCount() {
        return mMap.size();
    }

    public class item_categoriaHolder extends RecyclerView.ViewHolder {
        private ImageView expand_icon, cat_icon;
        private TextView cat_title;
        private RecyclerView mRecyclerViewSubcategorias;
        private LinearLayoutManager linearLayoutManager;


        public item_categoriaHolder(@NonNull View itemView) {
            super(itemView);

            expand_icon = itemView.findViewById(R.id.expand_icon);

            cat_icon = itemView.findViewById(R.id.draw_menu_icon);

            cat_title = itemView.findViewById(R.id.draw_menu_text);

            mRecyclerViewSubcategorias = itemView.findViewById(R.id.recycler_subcategorias);
            // Each holder builds its nested list and layout manager once; binds only swap the
            // adapter.
            mRecyclerViewSubcategorias.setHasFixedSize(true);

            linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            mRecyclerViewSubcategorias.setLayoutManager(linearLayoutManager);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current position at tap time, which
                    // indexes isExpandedArray.
                    Click_Expandable_Icon(getAdapterPosition(), expand_icon, mRecyclerViewSubcategorias);
                }
            });
        }
    }

    /**
     * Picks the arrow image and rotation from the flag as it was before the tap, then flips the
     * flag, and the end listener reads the flipped value. Example: a row starting expanded (true)
     * gets xml_expand_less and rotate_expand_more, and the flag becomes false, so the nested list
     * collapses when the rotation ends. The next tap gives xml_expand_more, rotate_expand_less and
     * true, then an expand.
     */
    private void Click_Expandable_Icon(final int adapterPosition, ImageView expand_icon, final RecyclerView mRecyclerViewSubcategorias) {
        Animation animation;
        if (isExpandedArray[adapterPosition]) {
            expand_icon.setImageResource(R.drawable.xml_expand_less);
            animation = AnimationUtils.loadAnimation(mAct, R.anim.rotate_expand_more);
        } else {
            expand_icon.setImageResource(R.drawable.xml_expand_more);
            animation = AnimationUtils.loadAnimation(mAct, R.anim.rotate_expand_less);
        }
        // here the listener sets the end state of the animation (ex: Show or Hide)
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag was already flipped right after startAnimation, so true here means the
                // tap opened the row.
                if (isExpandedArray[adapterPosition]) {
                    expand.expand(mRecyclerViewSubcategorias);
                } else {
                    expand.collapse(mRecyclerViewSubcategorias);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        expand_icon.startAnimation(animation);
        // This runs right after the animation starts and before it ends, so onAnimationEnd sees
        // the new state.
        isExpandedArray[adapterPosition] = !isExpandedArray[adapterPosition];
    }
}
