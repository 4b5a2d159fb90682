/*
 * Binds a database cursor of ads to a RecyclerView list whose first row is a header view supplied
 * by the caller, so adapter position p maps to cursor row p-1. Each ad row shows title, price and
 * details through SetComunes. In image mode a row also loads its picture on a background task from
 * a Merodata opened at construction from the path stored in DB_bin. A paging permit grows by the
 * separator step up to the total row count, and a delayed task raises it from the footer row.
 * Clicks report the ad id, read from the cursor's first column, through the caller's interface.
 */
package ello.app.Adapters;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ello.app.Databases.DB_bin;
import ello.app.Databases.Merodata;
import ello.app.Objetos.Anuncio;
import ello.app.Objetos.BIN;
import ello.app.Objetos.Interface_Merodata_I;
import ello.app.PublicacionesAct;
import ello.app.R;

/**
 * Implements Interface_Merodata_I through Cargar_Base_Datos, which the constructor calls once.
 */
public class AnuncioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Interface_Merodata_I {

    /**
     * View type codes; getItemViewType returns the header code for position 0 and, for every other
     * position, one of the two item codes, chosen for the whole list by mImage_Merodata.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM_IMAGE = 1;
    public static final int TYPE_ITEM_LIGHT = 2;
    public static final int TYPE_FOOTER = 3;
    /**
     * Milliseconds that CargarMasItems sleeps on its background thread before raising the permit.
     */
    private static final long MORE_ITEMS_TIME = 2400;
    final int mSeparador = BIN.SEPARADOR;
    private final Activity mActivity;
    public RelativeLayout mLayoutsArriba;
    int mContador;
    private Cursor mCursor;
    private Merodata mMerodata;
    /**
     * How many positions are permitted so far: starts at the separator step, and CorregirPermiso
     * clamps it after every change so it does not exceed mTotal.
     */
    private int mPermiso;
    /**
     * Cursor row count plus one for the header; this is the item count the list reports.
     */
    private int mTotal;
    private boolean mImage_Merodata;
    /**
     * When false, premium ads are drawn like any other ad.
     */
    private boolean mDestacar;
    private PublicacionesAct.Click_anuncio_I mInterfase;

    public AnuncioAdapter(Activity activity, Cursor c, boolean Image_Merodata, RelativeLayout layoutsArriba, PublicacionesAct.Click_anuncio_I interfase) {
        super();
        mCursor = c;
        mActivity = activity;
        mContador = 0;
        mPermiso = mSeparador;
        mTotal = mCursor.getCount() + 1; //Espacio para el header
        mImage_Merodata = Image_Merodata;
        mDestacar = true;
        mLayoutsArriba = layoutsArriba;
        mInterfase = interfase;
        // Opens the Merodata that every image task reads from; nothing in this class closes it.
        Cargar_Base_Datos();
        CorregirPermiso();
    }

    /**
     * Example with a separator of 20 and a 9-row cursor: mTotal is 10, so the permit drops from 20
     * to 10 and PermisoCompleto becomes true.
     */
    private void CorregirPermiso() {
        if (mPermiso > mTotal) {
            mPermiso = mTotal;
        }
    }

    public int getMaximaCount() {
        return mTotal;
    }

    /**
     * True once the permit has reached its clamped maximum, that is, every cursor row plus the
     * header is permitted.
     */
    public boolean PermisoCompleto() {
        Log.e("perrmiso " + String.valueOf(mPermiso), "cursor " + String.valueOf(mCursor.getCount()));
        return mTotal == mPermiso;
    }

    public int getmPermiso() {
        return mPermiso;
    }

    public void setmPermiso(int mPermiso) {
        this.mPermiso = mPermiso;
        CorregirPermiso();
    }

    public void setDestacar(boolean destacar) {
        mDestacar = destacar;
    }

    public int getSeparador() {
        return mSeparador;
    }

    /**
     * With a separator of 20 and mTotal 46 the permit goes 20, 40, then 60, which is clamped to
     * 46.
     */
    public void AumentarPermisos() {
        mPermiso += mSeparador;
        CorregirPermiso();
    }

    /**
     * Position 0 is the header, so adapter position p reads cursor row p-1; the cursor is left on
     * that row, and getItemId relies on that.
     */
    public Object getItem(int position) {
        mCursor.moveToPosition(position - 1);
        return new Anuncio(mCursor, BIN.Tipo_Consulta.Scroll);
    }

    /**
     * Ignores position and reads the first column of whatever row the cursor is on, so it has to
     * be called right after getItem for the same position, as onBindViewHolder does.
     */
    @Override
    public long getItemId(int position) {
        return mCursor.getInt(0);
    }

    /**
     * Swaps in a new result set, resets paging to its first step and recomputes the
     * header-inclusive total before clamping.
     */
    public void setCursor(Cursor c) {
        mCursor = c;
        mContador = 0;
        mPermiso = mSeparador;
        mTotal = mCursor.getCount() + 1;
        CorregirPermiso();
        notifyDataSetChanged(); //RECIEN AQUI LE INDICO QUE LOS ITEMS CAMBIARON
    }


    @Override
    public int getItemCount() {
        return mTotal;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_HEADER;

        if (mImage_Merodata)
            return TYPE_ITEM_IMAGE;
        else
            return TYPE_ITEM_LIGHT;
    }

    /**
     * The header holder wraps the caller's mLayoutsArriba instead of an inflated layout. Any type
     * code other than the three handled falls through to the footer layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == TYPE_HEADER) {
            Log.e("Header", "ViewType");
            return new HeaderH(mLayoutsArriba);
        } else if (viewType == TYPE_ITEM_IMAGE) {
            Log.e("ConImagen", "ViewType");

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anuncio, parent, false);
            return new Anuncio_ConImagenH(v);
        } else if (viewType == TYPE_ITEM_LIGHT) {
            Log.e("SinImagen", "ViewType");
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anuncio_sinbase, parent, false);
            return new Anuncio_SinImagenH(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
            return new FooterH(v);
        }
    }

    /**
     * Dispatches on holder class rather than view type. Both ad branches read the Anuncio first so
     * the cursor sits on its row before getItemId, and they keep the id in a final local for the
     * click listener.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderT, int position) {

        Anuncio anuncioData;
        if (holderT instanceof Anuncio_ConImagenH) {
            anuncioData = (Anuncio) getItem(position);
            Anuncio_ConImagenH holder = (Anuncio_ConImagenH) holderT;
            SetComunes(anuncioData, holder.textViewTitle, holder.textViewPrice, holder.textViewDetalles);
            final int id = (int) getItemId(position);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInterfase.click_anuncio(id);
                }
            });
            // Each bind loads its image on a background task using the Merodata opened in
            // Cargar_Base_Datos. Until it comes, a recycled holder shows the placeholder, not the
            // image of its previous row, and the tag tells which ad the holder now shows.
            holder.imageView.setImageResource(R.drawable.sin_foto4);
            holder.imageView.setTag(id);
            new CargarEstaImagen().init(holder.imageView, id, mMerodata).execute();
            // The premium label shows only for ads with premium flag 1 while highlighting is on;
            // otherwise it is set back to INVISIBLE so a recycled holder does not keep it.
            if (anuncioData.getPremium() == 1 && mDestacar)
                holder.textViewDestacado.setVisibility(View.VISIBLE);
            else
                holder.textViewDestacado.setVisibility(View.INVISIBLE);
        } else if (holderT instanceof Anuncio_SinImagenH) {
            anuncioData = (Anuncio) getItem(position);
            Anuncio_SinImagenH holder = (Anuncio_SinImagenH) holderT;
            SetComunes(anuncioData, holder.textViewTitle, holder.textViewPrice, holder.textViewDetalles);
            // For the same recycling reason, the light row gets a border foreground for premium
            // ads and has the plain fondo foreground restored otherwise.
            if (anuncioData.getPremium() == 1 && mDestacar)
                holder.frameLayout.setForeground(ContextCompat.getDrawable(mActivity.getApplicationContext(), R.drawable.borde_layoutcompleto_destacados));
            else
                holder.frameLayout.setForeground(ContextCompat.getDrawable(mActivity, R.drawable.fondo));


            final int id = (int) getItemId(position);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInterfase.click_anuncio(id);
                }
            });
        } else if (holderT instanceof HeaderH) {
            Log.e("Bind Header", "header");
        } else if (holderT instanceof FooterH) {
            FooterH holder = (FooterH) holderT;
            // Shows the spinner and schedules CargarMasItems only while positions remain
            // unpermitted and this is the last position; otherwise the spinner is hidden.
            if (!PermisoCompleto() && position == getItemCount() - 1) {
                Log.e("Incompleto", "Necesito Pedir");
                holder.footerBar.setVisibility(View.VISIBLE);
                new CargarMasItems().execute();
            } else {
                Log.e("Permiso Completo", "Permiso Completo");
                holder.footerBar.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Holder for rows without a picture; its FrameLayout carries the premium border as a
     * foreground.
     */
    public class Anuncio_SinImagenH extends RecyclerView.ViewHolder {
        TextView textViewTitle;
        TextView textViewPrice;
        TextView textViewDetalles;
        FrameLayout frameLayout;
        View view;

        public Anuncio_SinImagenH(View v) {
            super(v);
            textViewTitle = v.findViewById(R.id.title_item_anuncio);
            textViewPrice = v.findViewById(R.id.price_item_anuncio);
            textViewDetalles = v.findViewById(R.id.details_item_anuncio);
            frameLayout = v.findViewById(R.id.layoutcompleto_item_anuncio);
            view = v;
        }
    }

    /**
     * Holder for rows with a picture and a premium label.
     */
    public class Anuncio_ConImagenH extends RecyclerView.ViewHolder {
        TextView textViewTitle;
        TextView textViewPrice;
        TextView textViewDetalles;
        ImageView imageView;
        TextView textViewDestacado;
        View view;


        public Anuncio_ConImagenH(View v) {
            super(v);
            textViewTitle = v.findViewById(R.id.title_item_anuncio);
            textViewPrice = v.findViewById(R.id.price_item_anuncio);
            textViewDetalles = v.findViewById(R.id.details_item_anuncio);
            imageView = v.findViewById(R.id.foto_item_anuncio);
            textViewDestacado = v.findViewById(R.id.textview_destacado);
            view = v;
        }
    }

    public class HeaderH extends RecyclerView.ViewHolder {
        public HeaderH(View v) {
            super(v);
        }


    }

    /**
     * Holder for the loading spinner row.
     */
    public class FooterH extends RecyclerView.ViewHolder {
        ProgressBar footerBar;

        public FooterH(View v) {
            super(v);
            footerBar = v.findViewById(R.id.footer_bar);
        }


    }


    /**
     * Hides the price when it is empty or "0"; otherwise the coin type follows a space, so price
     * "150" with coin "USD" gives "150 USD". Details lose their line breaks and have character 149
     * replaced by a hyphen.
     */
    private void SetComunes(Anuncio anuncioData, TextView textViewTitle, TextView textViewPrice, TextView textViewDetalles) {
        textViewTitle.setText(anuncioData.getTitle());
        if (!anuncioData.getPrice().isEmpty() && !anuncioData.getPrice().equals("0")) {
            textViewPrice.setVisibility(View.VISIBLE);
            textViewPrice.setText(anuncioData.getPrice().concat(" ").concat(anuncioData.getCoin_type()));
        } else
            textViewPrice.setVisibility(View.GONE); //NO SE VE

        textViewDetalles.setText(anuncioData.getDetails().replace("\n", "").replace((char) 149, '-'));
    }

    /**
     * Reads the stored database path through a short-lived DB_bin and closes it before opening the
     * Merodata at that path.
     */
    @Override
    public void Cargar_Base_Datos() {
        DB_bin bin = new DB_bin(mActivity);
        String ruta = bin.TEX.SacarRuta();
        bin.close_bin();
        mMerodata = new Merodata(mActivity, ruta);
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        Log.e("Attached", "-----------------------------------------------------");
    }


    /**
     * Sleeps off the UI thread, then raises the permit by one step on the UI thread; a range
     * change is notified only when getItemCount differs before and after the raise.
     */
    private class CargarMasItems extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // An interrupted sleep is only printed, and the raise in onPostExecute still happens.
            try {
                Log.e("Esperando segundos...", "...");
                Thread.sleep(MORE_ITEMS_TIME);
                Log.e("Pasado los segundos...", "...");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {

            int Antes = getItemCount();
            AumentarPermisos();
            int Despues = getItemCount();
            if (Antes != Despues)
                notifyItemRangeChanged(Antes, Despues);
            super.onPostExecute(o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Loads one ad's bitmap by id off the UI thread. Its own mMerodata field, set by init, hides
     * the adapter's field of the same name.
     */
    private class CargarEstaImagen extends AsyncTask {
        Merodata mMerodata;
        int esteId;
        Bitmap bitmap;
        ImageView imageView;

        /**
         * Stores the target view, ad id and database, and returns this so the call can be chained
         * into execute().
         */
        public CargarEstaImagen init(ImageView imageView, int id, Merodata database) {
            mMerodata = database;
            esteId = id;
            this.imageView = imageView;
            return this;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // Runs on the background thread; the bitmap is kept in a field for onPostExecute,
            // which runs on the UI thread.
            bitmap = mMerodata.getBitmapById(esteId);

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // When no bitmap is found, the view keeps the placeholder. An image that comes after
            // the holder was bound to another ad is dropped.
            if (bitmap != null && imageView.getTag().equals(esteId)) {
                Log.e("imagen actualizada", "imagen actualizada");
                imageView.setImageBitmap(bitmap);
            }

        }
    }


}
