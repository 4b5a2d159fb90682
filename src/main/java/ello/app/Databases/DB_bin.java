package ello.app.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own store: the chosen database path (TEX) and the favourite ad ids (FAV).
 */
public class DB_bin extends SQLiteOpenHelper {

    private static final String NOMBRE_BIN = "bin.db";

    public final Texto TEX;
    public final Favoritos FAV;

    public DB_bin(Context context) {
        super(context, NOMBRE_BIN, null, 1);
        TEX = new Texto();
        FAV = new Favoritos();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table ruta (id integer primary key, ruta text)");
        db.execSQL("create table favoritos (id integer primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void close_bin() {
        close();
    }

    /**
     * A Merodata opened on the stored path.
     */
    public static Merodata Obtener_Merodata(Context context) {
        DB_bin bin = new DB_bin(context);
        String ruta = bin.TEX.SacarRuta();
        bin.close_bin();
        return new Merodata(context, ruta);
    }

    public class Texto {

        public boolean Tiene_Ruta() {
            return SacarRuta() != null;
        }

        public String SacarRuta() {
            Cursor cursor = getReadableDatabase().rawQuery("select ruta from ruta where id = 1", null);
            String ruta = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
            return ruta;
        }

        public void GuardarRuta(String ruta) {
            ContentValues valores = new ContentValues();
            valores.put("id", 1);
            valores.put("ruta", ruta);
            getWritableDatabase().replace("ruta", null, valores);
        }
    }

    public class Favoritos {

        public boolean EsFavorito(int id) {
            Cursor cursor = getReadableDatabase().rawQuery("select id from favoritos where id = ?",
                    new String[]{String.valueOf(id)});
            boolean favorito = cursor.moveToFirst();
            cursor.close();
            return favorito;
        }

        public void AgregarFav(int id) {
            ContentValues valores = new ContentValues();
            valores.put("id", id);
            getWritableDatabase().insertWithOnConflict("favoritos", null, valores, SQLiteDatabase.CONFLICT_IGNORE);
        }

        public void EliminarFav(int id) {
            getWritableDatabase().delete("favoritos", "id = ?", new String[]{String.valueOf(id)});
        }
    }
}
