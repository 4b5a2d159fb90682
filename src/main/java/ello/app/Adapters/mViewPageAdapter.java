/*
 * Feeds a banner carousel. The constructor reads a database path from DB_bin, opens Merodata on it
 * and loads every banner id once. getCount reports that many ids times a multiplier, so the pager
 * can page through the same banners again and again. Each page maps back to a banner by modulo and
 * shows its bitmap; a tap opens ActAnuncio with the banner's linked item id and the
 * BANNER_TO_ACTANUNCIO flag set.
 */
package ello.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ello.app.Databases.DB_bin;
import ello.app.Databases.Merodata;
import ello.app.Despues.ActAnuncio;
import ello.app.Objetos.BIN;
import ello.app.Objetos.Interface_Merodata_I;
import ello.app.R;

public class mViewPageAdapter extends PagerAdapter implements Interface_Merodata_I {

    private static final String RUTA_DE_LA_BASE="ruta_de_la_base";
    private Context context;
    private LayoutInflater layoutInflater;
    private int Multipl;
    int [] AllBannersIds;
    Merodata mMerodata;

    public mViewPageAdapter(Context context, int Multiplicador) {
        this.context = context;
        // Must run first, because it sets mMerodata, which the next line reads.
        Cargar_Base_Datos();
        AllBannersIds=mMerodata.getAllBannersIds();
        Multipl=Multiplicador;
    }

    @Override
    public int getCount() {
        // Example: 3 banners with a multiplier of 100 give 300 pages; no banners give 0 pages
        // whatever the multiplier.
        return AllBannersIds.length*Multipl;
    }
    public int getRealCount(){
        return AllBannersIds.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The object that instantiateItem returns for a page is the page's View itself, so
        // identity is the match.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Log.e("instantiateItem",String.valueOf(position));
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.banner_image_layout, null);
        final int actualBannerId;
        ImageView imageView= v.findViewById(R.id.imageView_banner);
        // Example with 3 banners: position 7 maps to 7 % 3 = 1, the second banner, while positions
        // 0 to 2 are used as they are.
        if(position>=getRealCount()){
            actualBannerId=AllBannersIds[position%getRealCount()];
        }else{
            actualBannerId=AllBannersIds[position];
        }
        imageView.setImageBitmap(mMerodata.getBannerBitmapById(actualBannerId));
        // Resolved once per page and captured as final, so the click listener needs no database
        // call.
        final int item_id_del_actualBanner=mMerodata.getItemBannerId_By_BannerId(actualBannerId);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ActAnuncio.class)
                        .putExtra("id",item_id_del_actualBanner).putExtra(BIN.BANNER_TO_ACTANUNCIO, true));
            }
        });
        ((ViewPager) container).addView(v, 0);
        return v;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        ViewPager vp = (ViewPager) container;
        View view = (View) object;
        vp.removeView(view);
    }

    @Override
    public void Cargar_Base_Datos() {
        // DB_bin is opened only to read the stored path, and it is closed before Merodata opens
        // that path.
        DB_bin mDBbin=new DB_bin(context);

        String ruta=mDBbin.TEX.SacarRuta();

        mDBbin.close_bin();

        mMerodata=new Merodata(context, ruta);
    }
}
