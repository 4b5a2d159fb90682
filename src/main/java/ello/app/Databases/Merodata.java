package ello.app.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Read access to a downloaded or found merodata.db. Tables: version, meta, items, categories,
 * subcategories, locations (provinces), states (municipalities) and banners.
 */
public class Merodata {

    private final SQLiteDatabase mDB;

    public Merodata(Context context, String ruta) {
        mDB = SQLiteDatabase.openDatabase(ruta, null, SQLiteDatabase.OPEN_READONLY);
    }

    public void CerrarDB() {
        mDB.close();
    }

    /**
     * The 16 columns in the order Anuncio(Cursor) reads them, with a trailing space so callers can
     * append "from items where ...".
     */
    public static String getEverything() {
        return "select id, category, subcat, title, details, price, location, state, upgradeado, "
                + "contact_name, contact_email, contact_phone, premium, picture, coin_type, home ";
    }

    public Cursor getSimpleCursor(String query, String... valores) {
        return mDB.rawQuery(query, valores);
    }

    public int getMerodataVersion() {
        return Entero("select version_number from version");
    }

    /**
     * A database built without images has '0' in meta.image.
     */
    public boolean TieneImagenes() {
        return !"0".equals(Texto("select image from meta"));
    }

    public int[] getAllCategoriesIds() {
        return Ids("select id from categories order by id");
    }

    public String getCategorieNameById(int id) {
        return Texto("select name from categories where id = ?", String.valueOf(id));
    }

    public int getCategorieIdByName(String nombre) {
        return Entero("select id from categories where name = ?", nombre);
    }

    public int[] getAllSubCategoriesIds() {
        return Ids("select id from subcategories order by id");
    }

    public String getSubCategorieNameById(int id) {
        return Texto("select name from subcategories where id = ?", String.valueOf(id));
    }

    public int getSubCategorieParentById(int id) {
        return Entero("select parent from subcategories where id = ?", String.valueOf(id));
    }

    public int getSubCategorieIdByName(String nombre) {
        return Entero("select id from subcategories where name = ?", nombre);
    }

    public int[] getAllLocationsIds() {
        return Ids("select id from locations order by id");
    }

    public String getLocationNameById(int id) {
        return Texto("select name from locations where id = ?", String.valueOf(id));
    }

    public int getProvinciaIdByName(String nombre) {
        return Entero("select id from locations where name = ?", nombre);
    }

    public int[] getAllStatesIds() {
        return Ids("select id from states order by id");
    }

    public String getStateNameById(int id) {
        return Texto("select name from states where id = ?", String.valueOf(id));
    }

    public int getStateParentById(int id) {
        return Entero("select parent from states where id = ?", String.valueOf(id));
    }

    public int getMunicipioIdByName(String nombre) {
        return Entero("select id from states where name = ?", nombre);
    }

    /**
     * The item's photo, or null when it has none (picture = '').
     */
    public Bitmap getBitmapById(int id) {
        return Imagen("select picture from items where id = ?", String.valueOf(id));
    }

    public int[] getAllBannersIds() {
        return Ids("select id from banners order by id");
    }

    public Bitmap getBannerBitmapById(int id) {
        return Imagen("select image from banners where id = ?", String.valueOf(id));
    }

    public int getItemBannerId_By_BannerId(int id) {
        return Entero("select item_id from banners where id = ?", String.valueOf(id));
    }

    public int getBannerId_By_ItemId(int id) {
        return Entero("select id from banners where item_id = ?", String.valueOf(id));
    }

    //Primera columna de cada fila
    private int[] Ids(String query) {
        Cursor cursor = mDB.rawQuery(query, null);
        int[] ids = new int[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getInt(0);
        }
        cursor.close();
        return ids;
    }

    //Primera columna de la primera fila, null si no hay filas
    private String Texto(String query, String... args) {
        Cursor cursor = mDB.rawQuery(query, args);
        String texto = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return texto;
    }

    //Primera columna de la primera fila, 0 si no hay filas
    private int Entero(String query, String... args) {
        Cursor cursor = mDB.rawQuery(query, args);
        int entero = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return entero;
    }

    private Bitmap Imagen(String query, String... args) {
        Cursor cursor = mDB.rawQuery(query, args);
        byte[] bytes = cursor.moveToFirst() ? cursor.getBlob(0) : null;
        cursor.close();
        if (bytes == null || bytes.length == 0) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
