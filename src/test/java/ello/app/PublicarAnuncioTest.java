/*
 * Tests the publish-ad form. Helpers pick spinner entries by text, fill fields, and request a
 * photo through the dialog's gallery or camera option. The tests check the order of validation
 * messages and the email intent, whose text is a JSON object with the chosen codes and whose
 * stream is a content URI to a JPEG temp file. They also check that a large gallery image from a
 * provider without a file path is attached scaled down.
 */
package ello.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ello.app.Despues.PublicarAnuncio;
import ello.app.Objetos.BIN;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublicarAnuncioTest extends Prueba {

    private static void elegir(PublicarAnuncio act, int spinner, String nombre) {
        Spinner lista = act.findViewById(spinner);
        for (int i = 0; i < lista.getCount(); i++) {
            if (lista.getItemAtPosition(i).equals(nombre)) lista.setSelection(i);
        }
        // Runs the looper so listener-driven changes, such as the subcategory list following the
        // category, are done before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(nombre, lista.getSelectedItem());
    }

    private static void escribir(PublicarAnuncio act, int campo, String texto) {
        ((EditText) act.findViewById(campo)).setText(texto);
    }

    /**
     * Taps the photo field and the option of its dialog (0 gallery, 1 camera); returns the request.
     */
    private static ShadowActivity.IntentForResult pedirFoto(PublicarAnuncio act, int opcion) {
        act.findViewById(R.id.editTextSeleccionar).performClick();
        // Clicks an entry in the latest dialog, the one the photo field has just opened.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(opcion);
        return shadowOf(act).getNextStartedActivityForResult();
    }

    private static int cantidad(PublicarAnuncio act, int spinner) {
        return ((Spinner) act.findViewById(spinner)).getCount();
    }

    @Test
    public void pideLosCamposYLasNormasAntesDeEnviar() throws Exception {
        baseGuardada(true);
        PublicarAnuncio act = Robolectric.buildActivity(PublicarAnuncio.class).setup().get();
        shadowOf(act).clearNextStartedActivities();
        elegir(act, R.id.spinnerCategoria, "Computadoras");
        elegir(act, R.id.spinnerSubcategoria, "Laptops");
        escribir(act, R.id.editTextPublicarTitulo, "Laptop");
        act.PublicarClic(null);
        // A title alone is not enough; the message names missing fields.
        assertEquals("Faltan campos por completar", toast());

        escribir(act, R.id.editTextPublicarDescripcion, "Nueva");
        act.PublicarClic(null);
        // The rules check comes after the fields check, and nothing is started yet.
        assertEquals("Primero debe aceptar las normas", toast());
        assertNull(shadowOf(act).getNextStartedActivity());

        act.NormasClick(null);
        // NormasClick opens a view intent whose data is the terms page address.
        assertEquals("https://clasificados.example/page/terms", shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void enviaElAnuncioYSuFotoPorCorreo() throws Exception {
        baseGuardada(true);
        PublicarAnuncio act = Robolectric.buildActivity(PublicarAnuncio.class).setup().get();
        assertEquals(6, cantidad(act, R.id.spinnerCategoria));
        // Before a category is chosen the subcategory list holds 1 entry; after Computadoras it
        // holds 3.
        assertEquals(1, cantidad(act, R.id.spinnerSubcategoria));
        elegir(act, R.id.spinnerCategoria, "Computadoras");
        assertEquals(3, cantidad(act, R.id.spinnerSubcategoria));
        elegir(act, R.id.spinnerSubcategoria, "Componentes");
        elegir(act, R.id.spinnerProvincia, "Matanzas");
        elegir(act, R.id.spinnerMunicipio, "Varadero");
        elegir(act, R.id.spinner_coin_type, "USD");
        escribir(act, R.id.editTextPublicarTitulo, "Teclado");
        escribir(act, R.id.editTextPublicarDescripcion, "Inalambrico");
        escribir(act, R.id.editTextPublicarNombre, "Ana");
        escribir(act, R.id.editTextPublicarTelefono, "55511111");
        escribir(act, R.id.editTextPublicarPrecio, "12");
        ((CheckBox) act.findViewById(R.id.checkBoxnormas)).setChecked(true);

        ShadowActivity.IntentForResult camara = pedirFoto(act, 1);
        assertEquals(act.TAKE_PHOTO, camara.requestCode);
        // The camera answer carries a 40×30 bitmap in the "data" extra.
        shadowOf(act).receiveResult(camara.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));

        act.PublicarClic(null);
        // The toast appears while the mail chooser opens.
        assertEquals("Seleccione una aplicación de correo", toast());
        Intent correo = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, correo.getAction());
        JSONObject json = new JSONObject(correo.getStringExtra(Intent.EXTRA_TEXT));
        // The expected codes for Computadoras, Componentes, Matanzas and Varadero; price stays a
        // string.
        assertEquals(100, json.getInt("category"));
        assertEquals(2, json.getInt("subcat"));
        assertEquals(2, json.getInt("location"));
        assertEquals(4, json.getInt("state"));
        assertEquals("USD", json.getString("coin"));
        assertEquals("Teclado", json.getString("title"));
        assertEquals("Inalambrico", json.getString("detail"));
        assertEquals("55511111", json.getString("phone"));
        assertEquals("12", json.getString("price"));
        assertEquals("Ana", json.getString("name"));

        Uri foto = correo.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo is shared through the app's content provider, not as a file path.
        assertEquals("content://com.merolico.offline.provider/temp/" + BIN.TEMP_IMAGE_NAME, foto.toString());
        byte[] jpeg = Files.readAllBytes(new File(BIN.TEMP_PATH + BIN.TEMP_IMAGE_NAME).toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the photo was written as JPEG.
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
    }

    @Test
    public void unaFotoGrandeDeLaGaleriaSinRutaSeAdjuntaReducida() throws Exception {
        baseGuardada(true);
        PublicarAnuncio act = Robolectric.buildActivity(PublicarAnuncio.class).setup().get();
        elegir(act, R.id.spinnerCategoria, "Computadoras");
        elegir(act, R.id.spinnerSubcategoria, "Laptops");
        escribir(act, R.id.editTextPublicarTitulo, "Laptop");
        escribir(act, R.id.editTextPublicarDescripcion, "Nueva");
        ((CheckBox) act.findViewById(R.id.checkBoxnormas)).setChecked(true);

        ShadowActivity.IntentForResult galeria = pedirFoto(act, 0);
        assertEquals(act.SELECT_IMAGE, galeria.requestCode);
        // A document provider: no file path column, only the content.
        Uri elegida = Uri.parse("content://documentos.example/imagen/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2100×900 PNG is larger than the attached image should be.
        Bitmap.createBitmap(2100, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content resolver will hand back these bytes for the chosen URI, with no file behind
        // it.
        shadowOf(act.getContentResolver()).registerInputStream(elegida, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(act).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(elegida));
        // The field text confirms the image was accepted.
        assertEquals(" Imagen seleccionada. ", ((TextView) act.findViewById(R.id.editTextSeleccionar)).getText().toString());

        act.PublicarClic(null);
        assertEquals("Seleccione una aplicación de correo", toast());
        BitmapFactory.Options medidas = new BitmapFactory.Options();
        // Reads only the size of the JPEG, without decoding its pixels.
        medidas.inJustDecodeBounds = true;
        byte[] jpeg = Files.readAllBytes(new File(BIN.TEMP_PATH + BIN.TEMP_IMAGE_NAME).toPath());
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, medidas);
        // 2100×900 comes out as 1000×450.
        assertEquals(1000, medidas.outWidth);
        assertEquals(450, medidas.outHeight);
    }
}
