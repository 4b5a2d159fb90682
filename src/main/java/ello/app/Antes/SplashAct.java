/*
 * Splash screen that shows the app's version name and then, after a fixed delay, opens SinBaseAct.
 * The version name is read from the PackageManager, and the label is hidden if the lookup fails. A
 * Handler posts a Runnable after SPLASH_TIME (2400 ms). The Runnable runs the Empezar task, which
 * hides the progress bar and then starts the next screen and closes this one.
 */
package ello.app.Antes;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ello.app.R;
import ello.app.SinBaseAct;

public class SplashAct extends AppCompatActivity {

    private static final int SPLASH_TIME=2400;//(ms)
    private ProgressBar progressBar;
    /**
     * Created while the activity is being built on the main thread, so the delayed Runnable also
     * runs on the main thread.
     */
    private final Handler mHandler=new Handler();
    /**
     * Kept in a field so that onDestroy can remove this exact Runnable.
     */
    private Runnable mEmpezarTrasEspera;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        progressBar=findViewById(R.id.progressBarIcono);
        //Obtención de la versión
        TextView textoVersion=findViewById(R.id.textViewSplashVersionName);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
            String version=packageInfo.versionName;
            textoVersion.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // INVISIBLE keeps the label's space in the layout, so the rest of the screen does not
            // shift.
            textoVersion.setVisibility(View.INVISIBLE);
        }

        // Delay in milliseconds before leaving the splash. Removed in onDestroy, so leaving the
        // splash first (Back) does not open the next screen.
        mHandler.postDelayed(mEmpezarTrasEspera=new Runnable() {
            @Override
            public void run() {
                Empezar mEmpezar=new Empezar();
                mEmpezar.execute();
            }
        },SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        // Removing a Runnable that has already run does nothing, so this call is harmless after
        // the normal path.
        mHandler.removeCallbacks(mEmpezarTrasEspera);
        super.onDestroy();
    }

    private class Empezar extends AsyncTask {
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so the view can be changed here before the
            // background step runs.
            progressBar.setVisibility(View.INVISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            startActivity(new Intent(SplashAct.this,SinBaseAct.class));
            // Finishing takes the splash off the back stack, so Back from SinBaseAct does not come
            // back to it.
            SplashAct.this.finish();
            return null;
        }
    }
}
