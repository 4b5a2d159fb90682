/*
 * Collects listing filters (location, price range, photos only) from a dialog-style screen and
 * returns them to the caller as a SQL condition fragment. onCreate opens the Merodata database
 * first, because both the photo switch's visibility and the location list come from it. It then
 * fills the spinner and restores the last-used form values. FiltrarClic checks the prices and
 * builds the condition. It then sets result code 194 with that text under DIALOG_FILTRO_QUERY,
 * saves the form to shared preferences and closes.
 */
package ello.app.Dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import ello.app.Adapters.SpinnerAdapter;
import ello.app.Databases.DB_bin;
import ello.app.Databases.Merodata;
import ello.app.Objetos.BIN;
import ello.app.Objetos.Interface_Merodata_I;
import ello.app.R;

import java.util.ArrayList;

public class FiltroAct extends AppCompatActivity implements Interface_Merodata_I{

	/**
	 * First spinner entry; leaving position 0 selected means no location clause is added.
	 */
	final String SELECCIONAR = "Toda Cuba";
	/**
	 * Intent extra key under which the built condition is returned to the caller.
	 */
	private static final String DIALOG_FILTRO_QUERY = "DIALOG_FILTRO_QUERY";
	private Merodata mMerodata;
	private Spinner mProvinciasSpiner;
	private EditText	mEditMin,
						mEditMax;
	private Switch mSolamenteFotos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_filtro);

		Cargar_Base_Datos();

		mProvinciasSpiner = findViewById(R.id.spinnerProvinciasFiltro);
		mEditMin = findViewById(R.id.editTextFiltrarMin);
		mEditMax = findViewById(R.id.editTextFiltrarMax);
		mSolamenteFotos = findViewById(R.id.switchFiltrarSolofoto);

		// Only the row is hidden; the switch still exists, so a checked state restored from
		// preferences is still read in FiltrarClic.
		if(!mMerodata.TieneImagenes()){
			findViewById(R.id.padre_lay_solo_fotos).setVisibility(View.GONE);
		}

		LlenarSpinnerProvicias();

		// Restoring must follow filling the spinner, since the saved location value is a position
		// in that list.
		CargarEstadoVentana();
	}

	private void LlenarSpinnerProvicias(){

		// Entries follow these ids after the leading entry, so spinner position n shows the name
		// of IdList[n-1].
		int[] IdList = mMerodata.getAllLocationsIds();

		ArrayList<String> list = new ArrayList<String>();

		list.add(SELECCIONAR);

		for (int i = 0; i < IdList.length; i++) {
			list.add(mMerodata.getLocationNameById(IdList[i]));
		}

		SpinnerAdapter adapter = new SpinnerAdapter(FiltroAct.this,list);

		mProvinciasSpiner.setAdapter(adapter);

	}

	public void FiltrarClic(View view){

		int Min = 0;
		int Max = 0;

		boolean PidePrecios = false;
		boolean PidePreciosMin = false;
		boolean PidePreciosMax = false;

		int idProvincia = 0;

		boolean SoloFoto ;
		boolean TodaCuba = true;

		String strMin = mEditMin.getText().toString();
		String strMax = mEditMax.getText().toString();

		Log.e("strMin", strMin);
		Log.e("strMan", strMax);

		// With both bounds the price is a range. With only one it is open-ended. If Min > Max, a
		// toast is shown and the screen stays open: 50 and 20 is rejected.
		// A price too long for an int is rejected like a wrong range.
		try {
			if(!strMin.isEmpty() && !strMax.isEmpty()) {

				Min = Integer.valueOf(strMin);
				Max = Integer.valueOf(strMax);

				if (Min > Max) {
					Toast.makeText(FiltroAct.this, "Rectifique los precios", Toast.LENGTH_SHORT).show();
					return;
				}

				PidePrecios = true;

			}else if(!strMin.isEmpty()) {
				Min = Integer.valueOf(strMin);
				PidePreciosMin = true;
			}else if(!strMax.isEmpty()) {
				Max = Integer.valueOf(strMax);
				PidePreciosMax = true;
			}
		} catch (NumberFormatException e) {
			Toast.makeText(FiltroAct.this, "Rectifique los precios", Toast.LENGTH_SHORT).show();
			return;
		}

		SoloFoto = mSolamenteFotos.isChecked();

		//Si la provincia es la primera de el spinner (Toda Cuba) osea si no esta seleccionada ninguna
		if(mProvinciasSpiner.getSelectedItemPosition()!= 0){

			TodaCuba = false;
			// The id is looked back up from the displayed name, so it depends on
			// getProvinciaIdByName resolving names to ids.
			idProvincia = mMerodata.getProvinciaIdByName((String) mProvinciasSpiner.getSelectedItem());

		}

		//region construcion del query

		String filtro_query = "";

		// Agregar solo fotos
		if(SoloFoto){
			String strVacio="";
			// Keeps only rows whose picture column is not empty.
			filtro_query = " picture !='" + strVacio +"'";
		}

		//Agregar provincia
		if(!TodaCuba){
			// Each later clause gets " and" only when something precedes it; photos on, location
			// id 3, prices 10 and 50 give " picture !='' and location ='3'  and price between '10'
			// and '50' ".
			if(!filtro_query.isEmpty()){
				filtro_query = filtro_query.concat(" and");
			}
			filtro_query = filtro_query.concat(" location ="+"'"+String.valueOf(idProvincia)+"' ");
		}

		// Agregar Precios
		if(PidePrecios){
			if(!filtro_query.isEmpty()){
				filtro_query = filtro_query.concat(" and");
			}
			filtro_query = filtro_query.concat(" price between "+"'"+String.valueOf(Min)+"'"+" and "+"'"+String.valueOf(Max)+"' ");

		}else if(PidePreciosMax){
			if(!filtro_query.isEmpty()){
				filtro_query = filtro_query.concat(" and");
			}
			// One-sided bounds are written without quotes, unlike the between range.
			filtro_query = filtro_query.concat(" price <= "+String.valueOf(Max));
		}else if(PidePreciosMin){
			if(!filtro_query.isEmpty()){
				filtro_query = filtro_query.concat(" and");
			}
			filtro_query = filtro_query.concat(" price >= "+String.valueOf(Min));
		}

		//endregion

		Log.e("fil_dialog_enviado",filtro_query);
		// With no filter chosen nothing is appended and the caller receives an empty string; the
		// result must be set before finish for the caller to get it.
		setResult(194, new Intent().putExtra(DIALOG_FILTRO_QUERY, filtro_query));

		GuardarEstadoVentana();

		finish();
	}

	private void GuardarEstadoVentana(){

		// Same preference file that CargarEstadoVentana reads, with keys from BIN.P1.
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(BIN.P1.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		if(!mEditMin.getText().toString().isEmpty()){
			editor.putString(BIN.P1.MIN, mEditMin.getText().toString());
		}else{
			// Removing the key instead of storing empty text makes the restore skip this field,
			// leaving it blank.
			editor.remove(BIN.P1.MIN);
		}
		if(!mEditMax.getText().toString().isEmpty()){
			editor.putString(BIN.P1.MAX, mEditMax.getText().toString());
		}else{
			editor.remove(BIN.P1.MAX);
		}

		editor.putBoolean(BIN.P1.FOTOS, mSolamenteFotos.isChecked());

		editor.putInt(BIN.P1.PROVINCIA, mProvinciasSpiner.getSelectedItemPosition());

		// commit writes synchronously, so the values are stored before finish runs.
		editor.commit();
	}

	private void CargarEstadoVentana(){

		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(BIN.P1.PREFERENCES, Context.MODE_PRIVATE);

		// The "0" defaults are never used, because each read is guarded by contains.
		if(sharedPref.contains(BIN.P1.MIN)){
			mEditMin.setText(sharedPref.getString(BIN.P1.MIN,"0"));
		}if(sharedPref.contains(BIN.P1.MAX)){
			mEditMax.setText(sharedPref.getString(BIN.P1.MAX,"0"));
		}

		mSolamenteFotos.setChecked(sharedPref.getBoolean(BIN.P1.FOTOS,false));

		mProvinciasSpiner.setSelection(sharedPref.getInt(BIN.P1.PROVINCIA,0));

	}

	/**
	 * Reads the database path from DB_bin, closes DB_bin, then opens Merodata on that path; it
	 * must run before any mMerodata call.
	 */
	@Override
	public void Cargar_Base_Datos() {
		//para conseguir la ruta de la base
		DB_bin bin = new DB_bin(this);
		String ruta = bin.TEX.SacarRuta();
		bin.close_bin();

		mMerodata = new Merodata(this,ruta); //creo unanueva instancia de la class merodata
	}
}
