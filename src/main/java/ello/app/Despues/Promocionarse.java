/*
 * Shows the promotion screen by inflating its layout, with no further behavior in this activity.
 */
package ello.app.Despues;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ello.app.R;

public class Promocionarse extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promocionarse);
    }
}
