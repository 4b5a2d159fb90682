/*
 * Lets the user choose one path from a list and returns that choice to the screen that opened it.
 * The paths arrive as a single ';'-joined string in the extra BIN.SELECT and are split into a list
 * shown by ListaCandidatasAdapter. Tapping a row sends the chosen path back under the same key
 * with result code 610 and closes the screen.
 */
package ello.app.Antes;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ello.app.Adapters.ListaCandidatasAdapter;
import ello.app.Objetos.BIN;
import ello.app.R;

import java.util.ArrayList;

public class CandidatasAct extends AppCompatActivity {

    ListView mListViewCandidatas;
    ListaCandidatasAdapter mListaCandidatasAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleccionar_una_db);
        setTitle("Seleccionar base de datos");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String encadenads=getIntent().getExtras().getString(BIN.SELECT);
        final ArrayList<String> rutas_list = new ArrayList<>();
        // split drops trailing empty pieces, so "a;b;" gives two rows, while an empty string gives
        // one empty row.
        String rutas[]= encadenads.split(";");

        for (int i=0;i<rutas.length;i++) rutas_list.add(rutas[i]);

        mListViewCandidatas = findViewById(R.id.listViewCandidatas);
        mListaCandidatasAdapter = new ListaCandidatasAdapter(this,rutas_list);
        mListViewCandidatas.setAdapter(mListaCandidatasAdapter);

        mListViewCandidatas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String seleccionada =(String) mListaCandidatasAdapter.getItem(position);
                // The caller must check for code 610; the extra key is the same one used for the
                // input string.
                CandidatasAct.this.setResult(610,new Intent().putExtra(BIN.SELECT,seleccionada));
                CandidatasAct.this.finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back finishes without a result set here, so the caller receives RESULT_CANCELED instead
        // of 610.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
