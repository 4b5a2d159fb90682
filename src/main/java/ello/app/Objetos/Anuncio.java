/*
 * Holds one listing row read from a database Cursor by column position, with its picture decoded
 * into a Bitmap. The full constructor expects 16 columns in a fixed order. The other, for scroll
 * queries, expects 6 and fills the rest with zeros, empty text and a null picture. getPrice
 * formats the stored float text for display, and getUpgradeadoStr turns the timestamp into
 * day/month/year through BIN.
 */
package ello.app.Objetos;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class Anuncio {

	public final int id;
	public final int categoria;
	public final int subcat;
	public final String title;
	public final String details;
	public final String price;
	public final int location;
	public final int state;
	public final long upgradeado;
	public final String contact_name;
	public final String contact_email;
	public final String contact_phone;
	public final int premium;
	public Bitmap fotos;
	public String coin_type;
	public final int home;

	public void setFotos(Bitmap fotos) {
		this.fotos = fotos;
	}

	public void setFotos(byte[] bytearray) {
		this.fotos = BitmapFactory.decodeByteArray(bytearray,0,bytearray.length);
	}
	public int getHome() {
		return home;
	}

	public Anuncio(Cursor mCursor) {


		// Columns 0 to 15 are read by index, so the query must select them in exactly this order.
		id = mCursor.getInt(0);
		categoria = mCursor.getInt(1);
		subcat = mCursor.getInt(2);
		title = mCursor.getString(3);
		details = mCursor.getString(4);
		// Kept as float text: a price of 25 becomes "25.0".
		price = String.valueOf(mCursor.getFloat(5));
		location = mCursor.getInt(6);
		state = mCursor.getInt(7);
		// Read as int and widened to long; getUpgradeadoStr treats it as seconds.
		upgradeado = mCursor.getInt(8);
		contact_name = mCursor.getString(9);
		contact_email = mCursor.getString(10);
		contact_phone = mCursor.getString(11);
		premium = mCursor.getInt(12);
		// decodeByteArray returns null for bytes it cannot decode, so fotos can be null here as
		// well.
		fotos = BitmapFactory.decodeByteArray(mCursor.getBlob(13),0,mCursor.getBlob(13).length);
		coin_type = mCursor.getString(14);
		home = mCursor.getInt(15);
	}

	public Anuncio(Cursor mCursor, BIN.Tipo_Consulta type) {

		// Expects id, title, details, price, premium and coin in columns 0 to 5.
		id = mCursor.getInt(0);
		categoria = 0;
		subcat = 0;
		title = mCursor.getString(1);
		details = mCursor.getString(2);
		price = String.valueOf(mCursor.getFloat(3));
		location = 0;
		state = 0;
		upgradeado = 0;
		contact_name = "";
		contact_email = "";
		contact_phone = "";
		premium = mCursor.getInt(4);
		fotos = null;
		coin_type = mCursor.getString(5);
		home = 0;
	}

	public int getId() {
		return id;
	}

	public int getCategoria() {
		return categoria;
	}

	public int getSubcat() {
		return subcat;
	}

	public String getTitle() {
		return title;
	}

	public String getDetails() {
		return details;
	}

	/**
	 * Drops a fractional part made only of zeros: "25.0" returns "25", "25.50" is unchanged
	 * because a 5 follows the point, and "1.0E7" is returned as is since 'E' is not '0'.
	 */
	public String getPrice() {

		boolean punto_coma = false;

		for (int i = 0; i < price.length() ; i++) {

			if(!punto_coma) {
				if (price.charAt(i) == '.') {
					punto_coma = true;
				}
			}else{
				if(price.charAt(i)!='0'){
					return price;
				}
			}
		}

		return String.valueOf(Float.valueOf(price).intValue());
	}

	public String getPriceReal() {
		return price;
	}

	public int getLocation() {
		return location;
	}

	public int getState() {
		return state;
	}

	public String getCoin_type() {
		// Replaces a null coin with empty text and stores it, so later calls return that stored
		// value.
		if(coin_type==null){
			coin_type="";
		}
		return coin_type;
	}

	public void setCoin_type(String coin_type){
		this.coin_type = coin_type;
	}

	public long getUpgradeado() {
		return upgradeado;
	}

	public String getContact_name() {
		return contact_name;
	}

	public String getContact_email() {
		return contact_email;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public int getPremium() {
		return premium;
	}

	public Bitmap getFotos() {
		if(fotos != null) {
			Log.d("w,h", String.valueOf(fotos.getWidth()) + "," + String.valueOf(fotos.getHeight()));
		}
		return fotos;
	}

	@Override
	public String toString() {
		return title;
	}

	public String getUpgradeadoStr() {

		return BIN.getFechaStr(getUpgradeado());
	}
}
