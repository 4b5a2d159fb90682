/*
 * Shows one contact's phone numbers so the user can dial or text a chosen one, or copy it with a
 * long press. The launching intent supplies MENSAJE_FLAG, which picks message or call mode, and an
 * optional ContactName for the header. It also supplies NumerosEncadenados, a comma-separated
 * string that becomes the list. Tapping an entry hands off to the dialer or a messaging app and
 * closes this screen.
 */
package ello.app.Dialogs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ello.app.Adapters.ListaNumerosAdapter;
import ello.app.Objetos.BIN;
import ello.app.R;

import java.util.ArrayList;

public class LlamarAct extends AppCompatActivity {

    TextView Llamar;
    ListView mListViewContactos;
    ListaNumerosAdapter mListaNumerosAdapter;
    Boolean mDialogEsMensajes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_llamar);

        Llamar=findViewById(R.id.llamar_item_LlamarAct);

        // Extras are read without a null check, so the caller must pass them, including
        // NumerosEncadenados; a missing flag reads as false, which gives call mode.
        mDialogEsMensajes = getIntent().getExtras().getBoolean(BIN.MENSAJE_FLAG);

        if(getIntent().hasExtra(BIN.ContactName)){
            if(mDialogEsMensajes) {
                Llamar.setText("Enviar a : " + getIntent().getExtras().getString(BIN.ContactName));
            }else{
                Llamar.setText("Llamar a: " + getIntent().getExtras().getString(BIN.ContactName));
            }
        }else{
            if(mDialogEsMensajes) {
                Llamar.setText("Mensaje :");
            }else{
                Llamar.setText("Llamar :");
            }
        }

        String contactoscadena = getIntent().getExtras().getString(BIN.NumerosEncadenados);

        ArrayList<String> Contactos_List = new ArrayList<String>();

        // "555,777" gives two entries; spaces are kept, so "555, 777" yields " 777", and split
        // drops trailing empty pieces.
        String contactos [] = contactoscadena.split(",");

        for (int i = 0; i < contactos.length; i++) {
            Contactos_List.add(contactos[i]);
        }

        mListViewContactos = findViewById(R.id.listView_NumerosContactos);
        mListaNumerosAdapter = new ListaNumerosAdapter(this,Contactos_List);
        mListViewContactos.setAdapter(mListaNumerosAdapter);

        mListViewContactos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                ClipboardManager portapapeles = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the tapped number as plain text, with the toast text as the clip label.
                ClipData clip = ClipData.newPlainText("Copiado en portapapeles", (String) mListaNumerosAdapter.getItem(position));
                portapapeles.setPrimaryClip(clip);
                Toast.makeText(LlamarAct.this, "Copiado en portapapeles", Toast.LENGTH_SHORT).show();

                return true;
            }
        });

        mListViewContactos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String Numero = (String) mListaNumerosAdapter.getItem(position);

                // The mode is read again from the same extra that set mDialogEsMensajes, so both
                // agree.
                if(getIntent().getExtras().getBoolean(BIN.MENSAJE_FLAG)) {
                    // The sms: URI opens a messaging app addressed to the number, with a preset
                    // greeting passed in sms_body.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse( "sms:"+Numero ));
                    intent.putExtra("sms_body", "Hola amig@! Le escribo acerca del anuncio en Merolico.");
                    startActivity(intent);
                    finish();
                }else {

                    // ACTION_DIAL only fills in the dialer; the user still places the call.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Numero)));
                    finish();
                }
            }
        });


    }
}
