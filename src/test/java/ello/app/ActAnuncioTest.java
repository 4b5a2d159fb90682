package ello.app;

import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ello.app.Databases.DB_bin;
import ello.app.Despues.ActAnuncio;
import ello.app.Dialogs.LlamarAct;
import ello.app.Objetos.Anuncio;
import ello.app.Objetos.BIN;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActAnuncioTest extends Prueba {

    private static ActAnuncio anuncio(int id) {
        return Robolectric.buildActivity(ActAnuncio.class,
                new Intent(RuntimeEnvironment.getApplication(), ActAnuncio.class).putExtra("id", id)).setup().get();
    }

    private static String texto(ActAnuncio act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static int imagen(ActAnuncio act, int id) {
        return shadowOf(((ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean sinFoto(ActAnuncio act) {
        return foto(act).sameAs(((BitmapDrawable) act.getDrawable(R.drawable.sin_foto4)).getBitmap());
    }

    private static Bitmap foto(ActAnuncio act) {
        return ((BitmapDrawable) ((ImageView) act.findViewById(R.id.photo_actanuncio)).getDrawable()).getBitmap();
    }

    @Test
    public void muestraElAnuncioConSusContactos() throws Exception {
        baseGuardada(true);
        ActAnuncio act = anuncio(1);
        assertEquals("Laptop Dell Latitude", texto(act, R.id.title_actanuncio));
        assertEquals("Laptops", texto(act, R.id.subcategoria_actanuncio));
        assertEquals("La Habana", texto(act, R.id.location_actanuncio));
        assertEquals("450 CUC", texto(act, R.id.price_actanuncio));
        assertEquals(BIN.getFechaStr(1765000000), texto(act, R.id.tiempo_actanuncio));
        assertEquals(16, foto(act).getWidth());

        act.findViewById(R.id.mensaje_boton_act_anuncio).performClick();
        Intent llamar = shadowOf(act).getNextStartedActivity();
        assertEquals(LlamarAct.class.getName(), llamar.getComponent().getClassName());
        assertEquals("55512345,55567890", llamar.getStringExtra(BIN.NumerosEncadenados));
        assertTrue(llamar.getBooleanExtra(BIN.MENSAJE_FLAG, false));
        assertEquals("Pedro", llamar.getStringExtra(BIN.ContactName));
        act.findViewById(R.id.correo_boton_act_anuncio).performClick();
        assertEquals("pedro@correo.example", shadowOf(act).getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    @Test
    public void sinTelefonoNiFotoLosBotonesQuedanInactivos() throws Exception {
        baseGuardada(true);
        ActAnuncio act = anuncio(3);
        assertFalse(act.findViewById(R.id.llamar_boton_act_anuncio).isClickable());
        assertFalse(act.findViewById(R.id.mensaje_boton_act_anuncio).isClickable());
        assertTrue(act.findViewById(R.id.correo_boton_act_anuncio).isClickable());
        assertEquals(R.drawable.inactive_red_circle,
                shadowOf(act.findViewById(R.id.llamar_boton_act_anuncio).getBackground()).getCreatedFromResId());
        assertTrue(sinFoto(act));
    }

    @Test
    public void losEnlacesDelDetalleSonPulsablesYElBannerDaLaFotoSinImagenes() throws Exception {
        baseGuardada(false);
        ActAnuncio act = anuncio(13);
        URLSpan[] enlaces = ((Spanned) ((TextView) act.findViewById(R.id.detail_actanuncio)).getText())
                .getSpans(0, 1000, URLSpan.class);
        assertEquals("https://fotos.example/casa", enlaces[0].getURL());
        assertTrue(sinFoto(act));

        act = Robolectric.buildActivity(ActAnuncio.class, new Intent(RuntimeEnvironment.getApplication(), ActAnuncio.class)
                .putExtra("id", 13).putExtra(BIN.BANNER_TO_ACTANUNCIO, true)).setup().get();
        assertEquals(64, foto(act).getWidth());
    }

    @Test
    public void elFavoritoSeGuardaEntreReinicios() throws Exception {
        baseGuardada(true);
        ActAnuncio act = anuncio(5);
        assertEquals(R.drawable.xml_baseline_favorite_border, imagen(act, R.id.favorito_boton_act_anuncio));
        act.findViewById(R.id.favorito_boton_act_anuncio).performClick();
        assertEquals("Añadido a Favoritos", toast());

        DB_bin bin = new DB_bin(RuntimeEnvironment.getApplication());
        assertTrue(bin.FAV.EsFavorito(5));
        assertFalse(bin.FAV.EsFavorito(6));
        bin.close_bin();
        assertEquals(R.drawable.xml_baseline_favorite, imagen(anuncio(5), R.id.favorito_boton_act_anuncio));

        act.findViewById(R.id.favorito_boton_act_anuncio).performClick();
        assertEquals(R.drawable.xml_baseline_favorite_border, imagen(anuncio(5), R.id.favorito_boton_act_anuncio));
    }

    @Test
    public void unIdDesconocidoAvisaYCierra() throws Exception {
        baseGuardada(true);
        ActAnuncio act = anuncio(999);
        assertEquals("El anuncio no existe", toast());
        assertTrue(act.isFinishing());
    }

    @Test
    public void precioYFecha() throws Exception {
        MatrixCursor filas = new MatrixCursor(new String[]{"id", "title", "details", "price", "premium", "coin_type"});
        filas.addRow(new Object[]{1, "a", "", 150.0, 0, "CUC"});
        filas.addRow(new Object[]{2, "b", "", 150.5, 0, "CUC"});
        filas.addRow(new Object[]{3, "c", "", 0, 0, null});
        String[] precios = {"150", "150.5", "0"};
        for (String precio : precios) {
            filas.moveToNext();
            assertEquals(precio, new Anuncio(filas, BIN.Tipo_Consulta.Scroll).getPrice());
        }
        assertEquals("02/01/1970", BIN.getFechaStr(86400));

        baseGuardada(true);
        ActAnuncio act = anuncio(2);
        assertEquals("380.5 CUC", texto(act, R.id.price_actanuncio));
        assertEquals(View.INVISIBLE, anuncio(22).findViewById(R.id.price_actanuncio).getVisibility());
    }
}
