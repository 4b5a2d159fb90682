/*
 * Tests the ad list screen opened on the stored sample database with images. The screen is a
 * RecyclerView whose position 0 is a banner header and whose later positions are ads, plus a
 * drawer of subcategories, a search view, a filter result and menu items. Helpers scroll rows into
 * view before reading them, find views by text through a recursive walk, and read the intents that
 * were started. The tests check counts and titles after each filter, that rows and banners open
 * the right ad, that a recycled row keeps no other ad's photo, and that the update flow closes
 * this screen.
 */
package ello.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ello.app.Adapters.AnuncioAdapter;
import ello.app.Despues.ActAnuncio;
import ello.app.Despues.Promocionarse;
import ello.app.Despues.PublicarAnuncio;
import ello.app.Dialogs.FiltroAct;
import ello.app.Objetos.BIN;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublicacionesActTest extends Prueba {

    /**
     * The path is both stored as the chosen database and passed in the intent extra.
     */
    private PublicacionesAct abrirConBase() throws Exception {
        String ruta = baseGuardada(true);
        return Robolectric.buildActivity(PublicacionesAct.class, new Intent(RuntimeEnvironment.getApplication(),
                PublicacionesAct.class).putExtra(BIN.RUTA_DE_LA_BASE_EXTRAS, ruta)).setup().get();
    }

    private static RecyclerView lista(PublicacionesAct act) {
        return act.findViewById(R.id.recycler_anuncios);
    }

    /**
     * The ad rows shown, header left out.
     */
    private static int anuncios(PublicacionesAct act) {
        // Subtracts 1 for the banner header at position 0.
        return lista(act).getAdapter().getItemCount() - 1;
    }

    private static View fila(PublicacionesAct act, int posicion) {
        RecyclerView lista = lista(act);
        // Only rows near the visible range have holders, so the row is scrolled to and the looper
        // is run until its holder exists.
        lista.scrollToPosition(posicion);
        esperar(() -> lista.findViewHolderForAdapterPosition(posicion) != null);
        return lista.findViewHolderForAdapterPosition(posicion).itemView;
    }

    private static String titulo(PublicacionesAct act, int posicion) {
        return ((TextView) fila(act, posicion).findViewById(R.id.title_item_anuncio)).getText().toString();
    }

    /**
     * The first view under raiz, raiz included, that cumple holds for.
     */
    private static View buscar(View raiz, Predicate<View> cumple) {
        // Depth-first and in preorder: a parent is tested before its children, and the first match
        // in child order wins.
        if (cumple.test(raiz)) return raiz;
        for (int i = 0; raiz instanceof ViewGroup && i < ((ViewGroup) raiz).getChildCount(); i++) {
            View hallada = buscar(((ViewGroup) raiz).getChildAt(i), cumple);
            if (hallada != null) return hallada;
        }
        return null;
    }

    private static View texto(View raiz, String texto) {
        return buscar(raiz, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(texto));
    }

    /**
     * Taps a subcategory of the drawer, scrolling the drawer to it.
     */
    private static void tocarSubcategoria(PublicacionesAct act, String nombre) {
        RecyclerView categorias = act.findViewById(R.id.recycler_categorias);
        // Scrolls one position further on each pass until a TextView with the name is laid out;
        // esperar with an always-true condition only runs the looper's due tasks so that the
        // scroll takes effect.
        for (int i = 0; texto(categorias, nombre) == null; i++) {
            categorias.scrollToPosition(i);
            esperar(() -> true);
        }
        texto(categorias, nombre).performClick();
    }

    private static void abreAnuncio(PublicacionesAct act, int id) {
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(ActAnuncio.class.getName(), intent.getComponent().getClassName());
        // A missing "id" extra reads as 0, which fails the check.
        assertEquals(id, intent.getIntExtra("id", 0));
    }

    @Test
    public void muestraLosAnunciosYLosBanners() throws Exception {
        PublicacionesAct act = abrirConBase();
        // 25 ads in the sample database, header excluded.
        assertEquals(25, anuncios(act));
        assertEquals("Laptop Dell Latitude", titulo(act, 1));
        assertEquals(View.VISIBLE, fila(act, 1).findViewById(R.id.textview_destacado).getVisibility());
        // Non-featured rows use INVISIBLE, not GONE, for the label.
        assertEquals(View.INVISIBLE, fila(act, 2).findViewById(R.id.textview_destacado).getVisibility());
        fila(act, 2).performClick();
        abreAnuncio(act, 2);

        ViewPager banners = fila(act, 0).findViewById(R.id.viewpager_banners);
        for (int i = 0; i < banners.getChildCount(); i++) {
            // Pages sit side by side, so the one whose left edge equals the scroll offset is the
            // page on screen, and only that one is clicked.
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) banners.getChildAt(i).performClick();
        }
        // The first banner opens ad 9.
        abreAnuncio(act, 9);
        // Advances the looper clock by SWIPE_TIME, after which the pager must have moved from page
        // 0 to page 1.
        esperar(Duration.ofMillis(BIN.SWIPE_TIME), () -> true);
        assertEquals(1, banners.getCurrentItem());
    }

    @Test
    public void unaFilaRecicladaNoMuestraLaFotoDeOtroAnuncio() throws Exception {
        PublicacionesAct act = abrirConBase();
        RecyclerView.Adapter adaptador = lista(act).getAdapter();
        RecyclerView.ViewHolder fila = adaptador.createViewHolder(lista(act), AnuncioAdapter.TYPE_ITEM_IMAGE);
        RecyclerView.ViewHolder otra = adaptador.createViewHolder(lista(act), AnuncioAdapter.TYPE_ITEM_IMAGE);
        ImageView foto = fila.itemView.findViewById(R.id.foto_item_anuncio);
        ImageView otraFoto = otra.itemView.findViewById(R.id.foto_item_anuncio);
        // Rows 1 and 2 have a photo and row 3 has none; row 1's photo is still loading when its
        // holder is bound again to row 3.
        adaptador.bindViewHolder(fila, 1);
        // Rebinding before row 1's photo arrives is what exposes a late load landing on the wrong
        // row.
        adaptador.bindViewHolder(fila, 3);
        adaptador.bindViewHolder(otra, 2);
        // The test waits until row 2's photo, 16 pixels wide, has loaded.
        esperar(() -> ((BitmapDrawable) otraFoto.getDrawable()).getBitmap().getWidth() == 16);
        // The holder now bound to row 3 must hold a 96-pixel-wide image and not row 1's photo.
        assertEquals(96, ((BitmapDrawable) foto.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void unaSubcategoriaDelGaveteroFiltraLaLista() throws Exception {
        PublicacionesAct act = abrirConBase();
        DrawerLayout gaveta = act.findViewById(R.id.drawer_layout);
        gaveta.openDrawer(GravityCompat.START);
        tocarSubcategoria(act, "Motos");
        // Choosing a subcategory must also close the drawer.
        esperar(() -> !gaveta.isDrawerOpen(GravityCompat.START));
        assertEquals("Motos", act.getTitle().toString());
        // Only 2 of the 25 ads are in Motos.
        assertEquals(2, anuncios(act));
        assertEquals("Moto Suzuki", titulo(act, 1));
    }

    @Test
    public void laBusquedaMiraElTituloYSegunLaOpcionElContenido() throws Exception {
        PublicacionesAct act = abrirConBase();
        // Found by type anywhere under the window's decor view.
        SearchView busqueda = (SearchView) buscar(act.getWindow().getDecorView(), v -> v instanceof SearchView);
        // true submits the query, so the list is filtered right away.
        busqueda.setQuery("laptop", true);
        assertEquals(3, anuncios(act));
        busqueda.setQuery("garantia", true);
        assertEquals(0, anuncios(act));
        // Turning on content search makes "garantia", absent from every title, match 1 ad; the
        // choice is saved in the P1 preferences.
        shadowOf(act).clickMenuItem(R.id.menu_buscar_contenido);
        assertEquals(1, anuncios(act));
        assertEquals("Memoria RAM 8 GB", titulo(act, 1));
        assertTrue(act.getSharedPreferences(BIN.P1.PREFERENCES, Context.MODE_PRIVATE).getBoolean(BIN.P1.BUSCAR_CONTENIDO, false));
        shadowOf(act).clickMenuItem(R.id.menu_buscar_contenido);
        assertEquals(0, anuncios(act));
    }

    @Test
    public void elFiltroSeUneALaSubcategoria() throws Exception {
        PublicacionesAct act = abrirConBase();
        tocarSubcategoria(act, "Laptops");
        assertEquals(3, anuncios(act));
        shadowOf(act).clickMenuItem(R.id.menu_filtrar);
        ShadowActivity.IntentForResult filtro = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(FiltroAct.class.getName(), filtro.intent.getComponent().getClassName());
        // Mimics FiltroAct's answer; the clause joins the Laptops subcategory, so 3 ads become 2.
        shadowOf(act).receiveResult(filtro.intent, 194, new Intent().putExtra("DIALOG_FILTRO_QUERY", " price >= 100"));
        assertEquals(2, anuncios(act));
        // An empty clause removes the filter but keeps the subcategory.
        shadowOf(act).receiveResult(filtro.intent, 194, new Intent().putExtra("DIALOG_FILTRO_QUERY", ""));
        assertEquals(3, anuncios(act));
    }

    @Test
    public void losMenusAbrenSusPantallas() throws Exception {
        PublicacionesAct act = abrirConBase();
        shadowOf(act).clickMenuItem(R.id.menu_publicar);
        assertEquals(PublicarAnuncio.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        shadowOf(act).clickMenuItem(R.id.menu_promocionarse);
        assertTrue(texto(abrir(act, Promocionarse.class).getWindow().getDecorView(),
                "Promocione sus anuncios: los anuncios destacados aparecen resaltados en la lista y en los banners.").isShown());
        shadowOf(act).clickMenuItem(R.id.menu_invitar);
        // The started intent is a chooser, so the share intent itself is read from EXTRA_INTENT.
        Intent compartir = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        assertEquals(BIN.INVITAR_AMIGOS_TEXT, compartir.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void actualizarAbreOtraPantallaYCierraEsta() throws Exception {
        PublicacionesAct act = abrirConBase();
        shadowOf(act).clickMenuItem(R.id.menu_actualizar);
        ShadowActivity.IntentForResult actualizar = shadowOf(act).getNextStartedActivityForResult();
        // Built from the request intent; with no choice made, back just finishes it.
        SinBaseAct sinBase = Robolectric.buildActivity(SinBaseAct.class, actualizar.intent).setup().get();
        assertFalse(sinBase.isFinishing());
        sinBase.onBackPressed();
        assertTrue(sinBase.isFinishing());

        sinBase = Robolectric.buildActivity(SinBaseAct.class, actualizar.intent).setup().get();
        shadowOf(sinBase).clearNextStartedActivities();
        String nueva = base(false, "Nueva/merodata.db");
        sinBase.findViewById(R.id.buscarBaseManualBoton).performClick();
        // Stands for the browser returning result 22 with a database without images.
        shadowOf(sinBase).receiveResult(shadowOf(sinBase).getNextStartedActivityForResult().intent, 22,
                new Intent().putExtra(BIN.RUTA_DE_LA_BASE_EXTRAS, nueva));
        assertEquals(nueva, abrir(sinBase, PublicacionesAct.class).getIntent().getStringExtra(BIN.RUTA_DE_LA_BASE_EXTRAS));
        // After opening the list, SinBaseAct finishes with 42, and receiving 42 makes this screen
        // finish.
        assertEquals(42, shadowOf(sinBase).getResultCode());
        shadowOf(act).receiveResult(actualizar.intent, 42, null);
        assertTrue(act.isFinishing());
    }
}
