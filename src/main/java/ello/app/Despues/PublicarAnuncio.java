/*
 * An Android screen for composing a classified ad and sending it as an email. onCreate binds the
 * form views, loads the lookup tables into a Merodata instance and fills the spinners; choosing a
 * province or category refills the municipality or subcategory spinner from that selection. A
 * gallery or camera image ends up in mFoto_anuncio through onActivityResult. Publishing validates
 * the required fields, builds a JSON object of catalogue ids and typed texts, and opens a mail
 * chooser with that JSON as the body and, when an image exists, a scaled JPEG attachment shared
 * through FileProvider.
 */
package ello.app.Despues;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ello.app.Adapters.SpinnerAdapter;
import ello.app.Databases.DB_bin;
import ello.app.Databases.Merodata;
import ello.app.Objetos.BIN;
import ello.app.Objetos.Interface_Merodata_I;
import ello.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicarAnuncio extends AppCompatActivity implements Interface_Merodata_I {

    /**
     * Placeholder first entry of the province, municipality, category and subcategory lists;
     * checks compare selections against it with equals, and BuildAnuncioJSON treats position 0 as
     * this entry.
     */
    final String SELECCIONAR = "Seleccionar...";
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the gallery result
     * from the camera result only by these values.
     */
    public final int SELECT_IMAGE = 555;
    public final int TAKE_PHOTO = 666;

    private Spinner mProvincias;
    private Spinner mMunicipio;
    private Spinner mCategorias;
    private Spinner mSubCategorias;
    private Spinner mCoin_type;
    private EditText mEditTextPublicarTitulo;
    private EditText mEditTextPublicarDescripcion;
    private EditText mEditTextPublicarNombre;
    private EditText mEditTextPublicarTelefono;
    private EditText mEditTextPrecio;

    private static final String IMAGEN_SELECC = " Imagen seleccionada. ";
    /**
     * Last image chosen by the user, or null when none; EnviarCorreo attaches a JPEG only when it
     * is non-null, and a cancelled picker leaves it unchanged.
     */
    private Bitmap mFoto_anuncio;
    private CheckBox mAceptoPublicarNormas;
    private TextView mEditTextSeleccionar;

    /**
     * Lookup source for names and ids, created in Cargar_Base_Datos; every Llenar method and
     * BuildAnuncioJSON read it, so it must exist before any of them runs.
     */
    private Merodata mMerodata;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicar_anuncio);
        
        
        // Habilitar boton de volver en el ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mFoto_anuncio = null;

        mProvincias = findViewById(R.id.spinnerProvincia);
        mMunicipio = findViewById(R.id.spinnerMunicipio);
        mCategorias = findViewById(R.id.spinnerCategoria);
        mSubCategorias = findViewById(R.id.spinnerSubcategoria);
        mCoin_type=findViewById(R.id.spinner_coin_type);

        setTitle("Publicar Anuncio");

        mEditTextPublicarTitulo = findViewById(R.id.editTextPublicarTitulo);
        mEditTextPublicarDescripcion = findViewById(R.id.editTextPublicarDescripcion);
        mEditTextSeleccionar = findViewById(R.id.editTextSeleccionar);

        mEditTextPublicarNombre = findViewById(R.id.editTextPublicarNombre);
        mEditTextPublicarTelefono = findViewById(R.id.editTextPublicarTelefono);
        mEditTextPrecio = findViewById(R.id.editTextPublicarPrecio);

        mAceptoPublicarNormas = findViewById(R.id.checkBoxnormas);

        // Order matters: the database must be loaded before any list is filled, and categories and
        // provinces must get their adapters before the subcategory and municipality methods read
        // their current selection.
        Cargar_Base_Datos();
        LlenarSpinnerCategoria();
        LlenarSpinnerSubategoria();
        LlenarSpinnerProvicias();
        LlenarSpinnerMunicipios();
        LlenarSpinnerCoin_Type();


        // Each province change rebuilds the municipality list, so a municipality from an earlier
        // province cannot stay selected.
        mProvincias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LlenarSpinnerMunicipios();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mCategorias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LlenarSpinnerSubategoria();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void IniciarSpinners() {
        ArrayList<String> ListaEntradas = new ArrayList<>();
        ListaEntradas.add(SELECCIONAR);

        SpinnerAdapter
                adaptadorSpinner = new SpinnerAdapter(this, ListaEntradas);

        mMunicipio.setAdapter(adaptadorSpinner);
        mProvincias.setAdapter(adaptadorSpinner);
        mSubCategorias.setAdapter(adaptadorSpinner);
        mCategorias.setAdapter(adaptadorSpinner);


    }

    private void ResaltarTerminos() {
    }

    /**
     * Builds the list as the placeholder followed by one name per location id, in the order
     * getAllLocationsIds returns them.
     */
    private void LlenarSpinnerProvicias() {
        int[] IdList = mMerodata.getAllLocationsIds();
        ArrayList<String> ListaEntradas = new ArrayList<>();
        ListaEntradas.add(SELECCIONAR);
        for (int i = 0; i < IdList.length; i++) {
            ListaEntradas.add(mMerodata.getLocationNameById(IdList[i]));
        }
        SpinnerAdapter
                adaptadorSpinner = new SpinnerAdapter(this, ListaEntradas);
        mProvincias.setAdapter(adaptadorSpinner);
    }

    private void LlenarSpinnerMunicipios() {
        // Solo se listan los municipios cuyo padre es la provincia seleccionada
        ArrayList<String> ListaEntradas = new ArrayList<>();
        ListaEntradas.add(SELECCIONAR);

        // With the placeholder selected, the list keeps only the placeholder; otherwise the
        // province name is turned back into its id and every state id is scanned, keeping those
        // whose parent equals it.
        if (!mProvincias.getSelectedItem().equals(SELECCIONAR)) {
            int PadreIdSeleccionada = mMerodata.getProvinciaIdByName((String) mProvincias.getSelectedItem());
            int[] IdList = mMerodata.getAllStatesIds();
            for (int i = 0; i < IdList.length; i++) {
                if (mMerodata.getStateParentById(IdList[i]) == PadreIdSeleccionada) {
                    ListaEntradas.add(mMerodata.getStateNameById(IdList[i]));
                }
            }

        }
        SpinnerAdapter
                adaptadorSpinner = new SpinnerAdapter(this, ListaEntradas);
        mMunicipio.setAdapter(adaptadorSpinner);
    }

    /**
     * The currency list has no placeholder entry, so the form never asks the user to pick a
     * currency.
     */
    private void LlenarSpinnerCoin_Type() {
        ArrayList<String> ListaEntradas = new ArrayList<>();
        ListaEntradas.add("CUC");
        ListaEntradas.add("CUP");
        ListaEntradas.add("USD");
        ListaEntradas.add("EUR");


        SpinnerAdapter
                adaptadorSpinner = new SpinnerAdapter(this, ListaEntradas,"CUC");
        mCoin_type.setAdapter(adaptadorSpinner);
    }

    private void LlenarSpinnerCategoria() {
        int[] IdList = mMerodata.getAllCategoriesIds();

        ArrayList<String> ListaEntradas = new ArrayList<>();

        ListaEntradas.add(SELECCIONAR);
        for (int i = 0; i < IdList.length; i++) {
            ListaEntradas.add(mMerodata.getCategorieNameById(IdList[i]));
        }
        SpinnerAdapter
                adaptadorSpinner = new SpinnerAdapter(this, ListaEntradas);
        mCategorias.setAdapter(adaptadorSpinner);


    }

    private void LlenarSpinnerSubategoria() {
        ArrayList<String> ListaEntradas = new ArrayList<>();
        ListaEntradas.add(SELECCIONAR);

        // Same filtering as LlenarSpinnerMunicipios: the selected category name is mapped to its
        // id and only subcategories whose parent id matches are listed, so with the placeholder
        // selected only the placeholder remains.
        if (!mCategorias.getSelectedItem().equals(SELECCIONAR)) {
            int PadreIdSeleccionada = mMerodata.getCategorieIdByName((String) mCategorias.getSelectedItem());


            int[] IdList = mMerodata.getAllSubCategoriesIds();
            for (int i = 0; i < IdList.length; i++) {
                if (mMerodata.getSubCategorieParentById(IdList[i]) == PadreIdSeleccionada) {
                    ListaEntradas.add(mMerodata.getSubCategorieNameById(IdList[i]));
                }
            }

        }
        SpinnerAdapter
                adaptadorSpinner = new SpinnerAdapter(this, ListaEntradas);
        mSubCategorias.setAdapter(adaptadorSpinner);
    }

    /**
     * Opens a two-item dialog; the item index picks the source, and the result arrives later in
     * onActivityResult under the matching request code.
     */
    public void SeleccionarImagen(View vista) {
        try {
            final CharSequence[] elementos = {"Seleccionar de la galería", "Hacer una foto"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Seleccionar una foto");

            builder.setItems(elementos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    Intent intent;

                    // Index 0 is the gallery entry and index 1 the camera entry, following the
                    // order of the elementos array.
                    switch (item) {
                        case 0:
                            intent = new
                                    Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI)
                                    .setFlags(0);
                            intent.setType("image/*");
                            startActivityForResult(intent, SELECT_IMAGE);
                            break;

                        case 1:
                            // No EXTRA_OUTPUT is given, so the camera app returns a small bitmap
                            // in the "data" extra instead of writing a file; onActivityResult
                            // reads that extra.
                            intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
                                    .setFlags(0);
                            startActivityForResult(intent, TAKE_PHOTO);
                            break;
                    }

                }

            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        catch (Exception e){
                Log.e("Exception","al seleccionar imagenes");

        }
}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("OnResultSeleccionar", "las fotos");

        // Only successful results change the image; a cancelled picker or camera keeps whatever
        // was chosen before.
        if (resultCode == RESULT_OK) {

            if (requestCode == SELECT_IMAGE) {
                // Reads the picked content URI through the content resolver, which every provider
                // serves, with or without a file path, then decodes it at full size. What does not
                // decode as an image keeps the previous one.
                Uri selectedImage = data.getData();
                try {
                    InputStream imagen = getContentResolver().openInputStream(selectedImage);
                    Bitmap imgDecode = BitmapFactory.decodeStream(imagen);
                    imagen.close();
                    if (imgDecode != null) {
                        mFoto_anuncio = imgDecode;
                        mEditTextSeleccionar.setText(IMAGEN_SELECC);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (requestCode == TAKE_PHOTO) {
                Log.e("Tomada", " de la camara");
                // The camera thumbnail replaces any earlier image and the label shows the same
                // text as for a gallery pick.
                mFoto_anuncio = (Bitmap) data.getExtras().get("data");
                mEditTextSeleccionar.setText(IMAGEN_SELECC);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Shows a count label: 3 gives "3 imágenes seleccionadas", 1 gives the singular text, and 0 or
     * a negative count only logs.
     */
    private void ActEditImagenes(int cant) {

        if (cant > 1) {
            mEditTextSeleccionar.setText(String.valueOf(cant).concat(" imágenes seleccionadas"));
        } else if (cant == 1) {
            mEditTextSeleccionar.setText("1 imagen seleccionada");
        } else {
            Log.e("Cantidad de imagenes", "erronea");
        }
    }

    /**
     * Opens the terms page in whatever app handles browsable ACTION_VIEW links.
     */
    public void NormasClick(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("https://clasificados.example/page/terms"));
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Volver a la actividad anterior
        onBackPressed();
        // onBackPressed already closes this screen; the super call only supplies the boolean
        // result.
        return super.onSupportNavigateUp();
    }

    /**
     * Publishing requires validation to pass first; the success toast only means the mail chooser
     * was opened, since the user still has to pick an app and send.
     */
    public void PublicarClic(View vista) {
        if (TodosCamposBienLLenados()) {
            JSONObject json_anuncio = BuildAnuncioJSON();

            if (json_anuncio != null) {

                if (EnviarCorreo(json_anuncio.toString(), mFoto_anuncio)) {
                    Toast.makeText(this, "Seleccione una aplicación de correo", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Error al enviar el formulario", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Error al enviar el formulario3", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the ad payload: required category and subcategory become ids, optional province and
     * municipality become ids or an empty string, and the other fields are copied as entered.
     */
    private JSONObject BuildAnuncioJSON() {
        JSONObject anuncio = new JSONObject();
        try {

            int categoria_id = mMerodata.getCategorieIdByName(
                    (String) mCategorias.getAdapter().getItem(mCategorias.getSelectedItemPosition()));
            anuncio.put(BIN.JSON1.CATEG, categoria_id);

            int subcategoria_id = mMerodata.getSubCategorieIdByName(
                    (String) mSubCategorias.getAdapter().getItem(mSubCategorias.getSelectedItemPosition()));
            anuncio.put(BIN.JSON1.SUBCAT, subcategoria_id);

            // Esta es opcional
            if (mProvincias.getSelectedItemPosition() == 0) {
                // Position 0 is the placeholder, so an unset location is sent as an empty string
                // rather than an id.
                anuncio.put(BIN.JSON1.PROVI, "");
            } else {
                int location_id = mMerodata.getProvinciaIdByName(
                        (String) mProvincias.getAdapter().getItem(mProvincias.getSelectedItemPosition()));
                anuncio.put(BIN.JSON1.PROVI, location_id);
            }


            // Esta es opcional
            if (mMunicipio.getSelectedItemPosition() == 0) {
                anuncio.put(BIN.JSON1.MUNIC, "");
            } else {
                int state_id = mMerodata.getMunicipioIdByName(
                        (String) mMunicipio.getAdapter().getItem(mMunicipio.getSelectedItemPosition()));
                anuncio.put(BIN.JSON1.MUNIC, state_id);
            }


            // Estos no son obligatorios
            anuncio.put(BIN.JSON1.NAME, mEditTextPublicarNombre.getText().toString() );
            // The price is stored as the raw text, so an empty field gives an empty string and no
            // number parsing happens.
            anuncio.put(BIN.JSON1.PRICE, mEditTextPrecio.getText().toString() );
            anuncio.put(BIN.JSON1.COIN, mCoin_type.getSelectedItem());
            anuncio.put(BIN.JSON1.PHONE, mEditTextPublicarTelefono.getText().toString() );


            // Estos obligatorios
            anuncio.put(BIN.JSON1.TITLE, mEditTextPublicarTitulo.getText().toString() );
            anuncio.put(BIN.JSON1.DETAIL, mEditTextPublicarDescripcion.getText().toString() );

        } catch (JSONException e) {
            e.printStackTrace();
            // The error is only reported; the object is still returned with whatever keys were
            // added before the failure.
            Toast.makeText(this, "Error al crear el frmulario" + "0", Toast.LENGTH_SHORT).show();

        }
        // Always returns a non-null object, possibly incomplete after a JSONException.
        return anuncio;
    }

    /**
     * Fits b inside reqWidth x reqHeight using integer ratios, width first and then height.
     * Example with 1000 x 1500: a 4000 x 3000 image gives ratio 4, so 1000 x 750, and the height
     * step is skipped. A 1200 x 3000 image first becomes 1000 x 3000 (ratio 1), then the height
     * ratio 2 gives 600 x 1500.
     */
    private Bitmap getScaledBitmap(Bitmap b, int reqWidth, int reqHeight) {
        int bWidth = b.getWidth();
        int bHeight = b.getHeight();

        int nWidth = bWidth;
        int nHeight = bHeight;

        if (nWidth > reqWidth) {
            int ratio = bWidth / reqWidth;
            if (ratio > 0) {
                nWidth = reqWidth;
                nHeight = bHeight / ratio;
            }
        }

        // This step divides the original width, not the width set in the first step, so its result
        // replaces the first width.
        if (nHeight > reqHeight) {
            int ratio = bHeight / reqHeight;
            if (ratio > 0) {
                nHeight = reqHeight;
                nWidth = bWidth / ratio;
            }
        }

        return Bitmap.createScaledBitmap(b, nWidth, nHeight, true);
    }

    /**
     * Returns true once the chooser has been launched and false if anything threw, including a
     * failure while writing the attachment.
     */
    private boolean EnviarCorreo (String cuerpo, Bitmap adjBitmap) {
        try {
            // The recipient comes from a string resource and is set both in the mailto URI and in
            // EXTRA_EMAIL.
            Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.fromParts("mailto", getResources().getString(R.string.enlace_to_publicar_email), null));
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "PUBLICAR");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.enlace_to_publicar_email )});
            emailIntent.putExtra(Intent.EXTRA_TEXT, cuerpo );

            // The image test reads the field while the attachment uses the parameter; PublicarClic
            // passes the field itself, so both are the same bitmap there.
            if (mFoto_anuncio != null) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, CrearImagenUri(adjBitmap, 1000, 1500));
                emailIntent.setType("image/jpeg");
            } else {
                emailIntent.setType("plain/text");
            }

            // The chooser lets the user pick a mail app each time instead of using a default one.
            startActivity(Intent.createChooser(emailIntent, "Aplicación de correo"));

            return true;

        } catch (Throwable t) {
            // Catching Throwable also covers the IllegalStateException that CrearImagenUri throws
            // on write errors, so the user gets a message instead of a crash.
            Toast.makeText(this, "No se puede abrir el correo " + t.toString(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Checks the required fields first and the terms box second, so only one toast appears even
     * when both checks fail.
     */
    private boolean TodosCamposBienLLenados() {

        // Province, municipality, name, phone and price are not checked here, matching the
        // optional handling in BuildAnuncioJSON.
        if (mCategorias.getSelectedItem().equals(SELECCIONAR)
                || mSubCategorias.getSelectedItem().equals(SELECCIONAR)
                || mEditTextPublicarTitulo.getText().toString().isEmpty()
                || mEditTextPublicarDescripcion.getText().toString().isEmpty()
               ) {
            Toast.makeText(this, "Faltan campos por completar", Toast.LENGTH_SHORT).show();

            return false;
        } else if (!mAceptoPublicarNormas.isChecked()) {
            Toast.makeText(this, "Primero debe aceptar las normas", Toast.LENGTH_SHORT).show();
            return false;
        }

        else {
            return true;
        }
    }

    /**
     * Writes the bitmap to a temporary JPEG and returns a content URI that the mail app can read.
     */
    private Uri CrearImagenUri( Bitmap foto, int w, int h) {
        File path = new File(BIN.TEMP_PATH);
        // The directory is created if missing, and its result is ignored because an existing
        // directory is fine.
        path.mkdirs();
        // Fixed file name, so each publish overwrites the previous attachment. If writing fails,
        // no URI is returned and EnviarCorreo reports the error.
        File file = new File(BIN.TEMP_PATH + BIN.TEMP_IMAGE_NAME);
        try {
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            // Scaled to fit w x h, then JPEG at quality 85.
            getScaledBitmap(foto, w, h).compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.flush();
            fOut.close();
            // Makes the file readable by everyone, not only this app.
            file.setReadable(true, false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        // FileProvider only returns a URI when this authority matches a provider declared in the
        // manifest whose paths cover the temp directory; otherwise it throws, and EnviarCorreo
        // catches that.
        return FileProvider.getUriForFile(this, "com.merolico.offline.provider", file);
    }

    @Override
    public void Cargar_Base_Datos() {
        // DB_bin is opened only to read the database path and is closed right after; Merodata then
        // opens its own connection on that path.
        DB_bin merobin = new DB_bin(this);

        String base = merobin.TEX.SacarRuta();
        merobin.close_bin();

        mMerodata = new Merodata(this, base);
    }

    @Override
    protected void onDestroy() {
        // deleteOnExit only schedules deletion for when the virtual machine ends, so the
        // attachment is still on disk after this screen closes.
        new File(BIN.TEMP_PATH + BIN.TEMP_IMAGE_NAME).deleteOnExit();
        super.onDestroy();
    }
}
