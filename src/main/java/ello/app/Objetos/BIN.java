/*
 * Shared constants: intent extra keys, SharedPreferences file names and keys, JSON field names,
 * storage paths and the database file name. One helper formats a timestamp in seconds as
 * day/month/year.
 */
package ello.app.Objetos;

import android.os.Environment;

import java.sql.Date;

//Contenedor de Constantes
public class BIN {

    //General
    public static final String MERODATA_VERSION = "102";
    /**
     * File name that the recursive storage search matches exactly when collecting candidate
     * database paths.
     */
    public static final String NOMBRE_DB = "merodata.db";
    public static final int SEPARADOR = 20;
    /**
     * Extra keys that LlamarAct reads: the contact name, the comma-separated numbers and the
     * boolean message-or-call flag.
     */
    public static final String ContactName = "ContactName";
    public static final String NumerosEncadenados = "NumerosEncadenados";
    public static final String MENSAJE_FLAG = "mensaje_o_llamada";
    public static final String RUTA_DE_LA_BASE_EXTRAS = "ruta_de_la_base";
    public static final String BUSCAR_CONTENIDO_FLAG = "buscar_contenido";
    public static final String BANNER_TO_ACTANUNCIO = "BANNER_TO_ACTANUNCIO";
    public static final String INVITAR_AMIGOS_TEXT = "\u00a1Hola!\n\nMerolico es una aplicaci\u00f3n dise\u00f1ada para la promoci\u00f3n de productos y servicios en Cuba. Puedes usarla para publicar tus ofertas y conectar con m\u00e1s clientes.\n\nDesc\u00e1rgala gratis desde https://descargas.example/app/download";
    public static final String TEMP_IMAGE_NAME = "anuncio.jpg";


    /**
     * Evaluated once when BIN is loaded, from the external storage directory at that time.
     */
    public static final String INTERNA = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String TEMP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Merolico/temp/";

    public class JSON1{
        public static final String CATEG = "category";
        public static final String SUBCAT = "subcat";
        public static final String TITLE = "title";
        public static final String DETAIL = "detail";
        public static final String PRICE = "price";
        public static final String PROVI = "location";
        public static final String MUNIC = "state";
        public static final String NAME = "name";
        public static final String PHONE = "phone";
        public static final String FOTO = "image";
        public static final String COIN = "coin";
    }

    /**
     * Keys for FiltroAct's saved form; PROVINCIA stores a spinner position, not a location id.
     */
    public class P1{

        public static final String PREFERENCES = "PREFERENCES";

        public static final String MIN = "MIN";
        public static final String MAX = "MAX";
        public static final String FOTOS = "FOTOS";
        public static final String PROVINCIA = "PROVINCIA";
        public static final String BUSCAR_CONTENIDO = "buscar_contenido";

    }

    /**
     * Kept in a preference file separate from P1's, so the two sets of keys don't share storage.
     */
    public class P2{

        public static final String PREFERENCES = "PREFERENCES_DOWNLOAD";
        public static final String LONG_PART = "long_downloaded";
        public static final String LONG_TAMANO_DESCARGA = "long_tamano_descarga";
        // Direcciones de descarga que sustituyen a las fijas de DownloadAct
        public static final String URL_CON_IMAGENES = "url_con_imagenes";
        public static final String URL_SIN_IMAGENES = "url_sin_imagenes";

    }

    public enum Tipo_Consulta {Scroll};
    public static final long SWIPE_TIME = 4500;
    public static final long MORE_ITEMS_TIME = 2400;

    public static final String SELECT = "select";

    public static String getFechaStr(long upgradeado) {
        // Multiplies by 1000 because the input is in seconds and Date takes milliseconds; toString
        // gives yyyy-mm-dd in the default time zone, and the substrings reorder it to dd/mm/yyyy.
        Date d = new Date(upgradeado * 1000);

        String StrDate = d.toString();

        String dia = StrDate.substring(8,10);
        String mes = StrDate.substring(5,7);
        String ano = StrDate.substring(0,4);

        return dia + "/" + mes + "/" + ano;
    }
}
