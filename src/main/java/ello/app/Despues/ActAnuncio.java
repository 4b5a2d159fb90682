/*
 * Shows one ad from a local database, chosen by the integer "id" extra of the launching intent.
 * onCreate first opens the database through Cargar_Base_Datos, whose path comes from the DB_bin
 * store. It then loads the matching row into an Anuncio and fills the text and image views.
 * Finally AcualizarBotones enables each contact button according to which contact fields are
 * non-empty, and sets the favorite icon. OnClickActAnuncio dispatches on the clicked view's id: it
 * toggles the favorite in DB_bin, starts LlamarAct, or opens an email intent.
 */
package ello.app.Despues;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ello.app.CustomView.LinksTextView;
import ello.app.Databases.DB_bin;
import ello.app.Databases.Merodata;
import ello.app.Dialogs.LlamarAct;
import ello.app.Objetos.Anuncio;
import ello.app.Objetos.BIN;
import ello.app.Objetos.Interface_Merodata_I;
import ello.app.R;

public class ActAnuncio extends AppCompatActivity implements Interface_Merodata_I {
    /**
     * Ad id taken from the intent; the favorite toggle in OnClickActAnuncio keys on this field,
     * while AcualizarBotones uses anuncio.getId().
     */
    private int id;
    private Anuncio anuncio;
    private static final String LOG = "ACT ANUNCIO-";
    private Merodata mMerodata;
    private ImageButton mBotonFavoritos;
    /**
     * Kept so the previous favorite toast can be cancelled before a new one is shown, which stops
     * rapid taps from queueing messages.
     */
    private Toast mFavToast;
    /**
     * Whether the database holds images; when it is false and the intent carries the banner extra,
     * the photo is taken from the banner table.
     */
    private boolean mImage_Merodata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act__anuncio);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mBotonFavoritos = findViewById(R.id.favorito_boton_act_anuncio);
        mFavToast =  new Toast(this);
        mFavToast.setDuration(Toast.LENGTH_SHORT);
        // Must run before the next line and the query below, because it is what assigns mMerodata.
        Cargar_Base_Datos();
        mImage_Merodata = mMerodata.TieneImagenes();

        // Requires the intent to carry extras; getInt returns 0 when the "id" key is absent, which
        // then matches no row.
        id = getIntent().getExtras().getInt("id");
        // The query ends in "from items where id = N", so an id of 42 selects "... from items
        // where id = 42".
        Cursor mCursor = mMerodata.getSimpleCursor(Merodata.getEverything() + "from items where id = " +  String.valueOf(id));
        // With no row the cursor is closed and the activity finishes, and the else branch keeps
        // the view setup from running against a null anuncio.
        if (! mCursor.moveToFirst()) {
            Log.e("El anuncio no existe", "no hay item para el id=" +  String.valueOf(id));
            Toast.makeText(this, "El anuncio no existe", Toast.LENGTH_SHORT).show();
            mCursor.close();
            finish();
        } else {
            anuncio = new Anuncio(mCursor);
            mCursor.close();
            // Fallback title, replaced by the ad's own title when it is non-empty.
            setTitle("Anunncio");
            TextView title = findViewById(R.id.title_actanuncio);
            if (!anuncio.title.isEmpty()) {
                setTitle(anuncio.title);
                title.setText(anuncio.getTitle());
            } else {
                title.setText("Anuncio");
                Log.e(LOG, "Title no definido");
            }
            TextView subcat = findViewById(R.id.subcategoria_actanuncio);
            subcat.setText(mMerodata.getSubCategorieNameById(anuncio.getSubcat()));
            TextView locat = findViewById(R.id.location_actanuncio);
            // A location of 0 means unset, so the fixed text "Cuba" is shown instead of a name
            // looked up in the database.
            if (anuncio.getLocation() != 0) {
                locat.setText(mMerodata.getLocationNameById(anuncio.getLocation()));
            } else {
                locat.setText("Cuba");
                Log.e(LOG, "Location no definida");
            }
            TextView price = findViewById(R.id.price_actanuncio);
            // An empty or "0" price hides the view but keeps its layout space, and the text is
            // still set, so "0" with coin type X yields "0 X" in an invisible view.
            if (anuncio.getPrice().isEmpty() || anuncio.getPrice().equals("0")) {
                price.setVisibility(View.INVISIBLE);
            }
            price.setText(anuncio.getPrice().concat(" ").concat(anuncio.getCoin_type()));
            TextView tiemp = findViewById(R.id.tiempo_actanuncio);
            if (anuncio.getUpgradeado() == 0)
                Log.e(LOG, "Upgradeado sin valor");
            tiemp.setText(anuncio.getUpgradeadoStr());
            LinksTextView detai = findViewById(R.id.detail_actanuncio);
            // With empty details the view keeps whatever text the layout gave it.
            if (anuncio.getDetails().isEmpty()) {
                Log.e(LOG, "Details no definido");
            } else {
                detai.BeforeSetText(anuncio.getDetails());
                detai.setText(anuncio.getDetails());
            }

            ImageView photo = findViewById(R.id.photo_actanuncio);
            // Photo priority: first the banner image, when the database has no images and the
            // intent came with the banner extra; then the ad's own photo; otherwise a placeholder
            // drawable.
            if ((mImage_Merodata == false) && (getIntent().hasExtra(BIN.BANNER_TO_ACTANUNCIO))) {
                photo.setImageBitmap(mMerodata.getBannerBitmapById(mMerodata.getBannerId_By_ItemId(anuncio.getId())));
            } else if (anuncio.getFotos() != null) {
                photo.setImageBitmap(anuncio.getFotos());
            } else {
                Log.e(LOG, "Sin Fotos");
                photo.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.sin_foto4));
            }
            // Called only on the success branch, because it reads the contact fields and the id of
            // anuncio.
            AcualizarBotones();
        }
    }

    /**
     * Phone drives both the call and message buttons, and email drives the mail button. The
     * favorite icon reflects the state currently stored in DB_bin.
     */
    private void AcualizarBotones() {
        if (! anuncio.getContact_phone().isEmpty()) {
            ActivarBoton(findViewById(R.id.llamar_boton_act_anuncio));
            ActivarBoton(findViewById(R.id.mensaje_boton_act_anuncio));
        } else {

            DesactivarBoton(findViewById(R.id.llamar_boton_act_anuncio));
            DesactivarBoton(findViewById(R.id.mensaje_boton_act_anuncio));
            Log.e("No tiene telefono ",String.valueOf(anuncio.getContact_phone()));
        }
        if (! anuncio.getContact_email().isEmpty()) {
            Log.e("Tiene correo",String.valueOf(anuncio.getContact_email()));
            ActivarBoton(findViewById(R.id.correo_boton_act_anuncio));
        } else {
            DesactivarBoton(findViewById(R.id.correo_boton_act_anuncio));
            Log.e("No tiene correo ",String.valueOf(anuncio.getContact_email()));

        }
        // Each use opens its own DB_bin and closes it once the check is done.
        DB_bin bin = new DB_bin(this);
        if (bin.FAV.EsFavorito(anuncio.getId())) {
            Log.e("Es Favorito","favorito");
            mBotonFavoritos.setImageResource(R.drawable.xml_baseline_favorite);
        }else{
            Log.e("No es Favorito"," no lo es");
            mBotonFavoritos.setImageResource(R.drawable.xml_baseline_favorite_border);
        }
        bin.close_bin();
    }

    /**
     * Makes the button non-clickable and gives it the inactive red circle background; ActivarBoton
     * reverses both.
     */
    private void DesactivarBoton(ImageButton boton) {
        boton.setClickable(false);
        boton.setBackgroundResource(R.drawable.inactive_red_circle);
    }

    private void ActivarBoton(ImageButton boton) {
        boton.setBackgroundResource(R.drawable.red_circle_selector);
        boton.setClickable(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public void OnClickActAnuncio(View view) {
        if(view.getId() == R.id.favorito_boton_act_anuncio) {
            DB_bin bin = new DB_bin(this);
            // The toggle swaps both the stored favorite and the icon, then replaces the toast so
            // only the latest message is visible.
            if(! bin.FAV.EsFavorito(id)) {
                bin.FAV.AgregarFav(id);
                mBotonFavoritos.setImageResource(R.drawable.xml_baseline_favorite);
                mFavToast.cancel();
                mFavToast = Toast.makeText(this,"Añadido a Favoritos", Toast.LENGTH_SHORT);
                mFavToast.show();
            } else {
                mBotonFavoritos.setImageResource(R.drawable.xml_baseline_favorite_border);
                bin.FAV.EliminarFav(id);
                mFavToast.cancel();
                mFavToast = Toast.makeText(this,"Eliminado de Favoritos", Toast.LENGTH_SHORT);
                mFavToast.show();
            }
            bin.close_bin();
        } else if(view.getId() == R.id.mensaje_boton_act_anuncio) {
            // The message and call branches build the same intent for LlamarAct and differ only in
            // MENSAJE_FLAG. The contact name is added only when it is non-empty.
            Intent intent = new Intent(this,LlamarAct.class);
            intent.putExtra(BIN.NumerosEncadenados,anuncio.getContact_phone());
            intent.putExtra(BIN.MENSAJE_FLAG,true);
            if( ! anuncio.getContact_name().isEmpty()) {
                intent.putExtra(BIN.ContactName,anuncio.getContact_name());
            }
            startActivity(intent);
        } else if(view.getId() == R.id.llamar_boton_act_anuncio && !anuncio.getContact_phone().isEmpty()) {
            Intent intent = new Intent(this,LlamarAct.class);
            intent.putExtra(BIN.NumerosEncadenados,anuncio.getContact_phone());
            intent.putExtra(BIN.MENSAJE_FLAG,false);
            if( ! anuncio.getContact_name().isEmpty()) {
                intent.putExtra(BIN.ContactName,anuncio.getContact_name());
            }
            startActivity(intent);
        } else if(view.getId() == R.id.correo_boton_act_anuncio) {
            // The email address becomes the scheme-specific part of a mailto URI, so the sending
            // app opens with that recipient.
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", anuncio.getContact_email(), null)));
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Phone call permission: call directly if granted, otherwise open the dialer
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + anuncio.getContact_phone())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + anuncio.getContact_phone())));
                }
                break;
            default:
                break;
        }
        // The superclass is notified for every request code, after the call has been handled.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes back the same way as the system back button before the default up handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void Cargar_Base_Datos() {
        DB_bin bin = new DB_bin(this);
        String ruta_de_la_base = bin.TEX.SacarRuta();
        bin.close_bin();
        mMerodata = new Merodata(this,ruta_de_la_base);
    }
}
