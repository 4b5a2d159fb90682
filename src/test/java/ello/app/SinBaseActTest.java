/*
 * Robolectric tests that start SinBaseAct and check its startup choices. A saved database path
 * that works makes it finish at once and open PublicacionesAct. A saved path to a missing file
 * keeps it open without starting anything. The third test answers each permission request by hand
 * through responder, which takes the single pending request from the shadow activity, optionally
 * grants it in the shadow application and feeds back a result in the platform's format.
 */
package ello.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import ello.app.Antes.DownloadAct;
import ello.app.Objetos.ListaExplorerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SinBaseActTest extends Prueba {

    @Test
    public void unaRutaGuardadaValidaAbrePublicacionesAlMomento() throws Exception {
        baseGuardada(true);
        SinBaseAct sinBase = Robolectric.buildActivity(SinBaseAct.class).setup().get();
        // Finishing straight after setup shows the activity moved on during creation, before any
        // user input.
        assertTrue(sinBase.isFinishing());
        assertTrue(abrir(sinBase, PublicacionesAct.class).findViewById(R.id.recycler_anuncios).isShown());
    }

    @Test
    public void unaRutaGuardadaInvalidaDejaElSelector() {
        // The path sits under ALMACENAMIENTO but was never created, so the saved file does not
        // exist.
        guardar(ALMACENAMIENTO.resolve("no/existe.db").toString());
        SinBaseAct sinBase = Robolectric.buildActivity(SinBaseAct.class).setup().get();
        assertFalse(sinBase.isFinishing());
        // No activity was started at all.
        assertNull(shadowOf(sinBase).getNextStartedActivity());
    }

    @Test
    public void trasConcederLosPermisosRepiteElClicPendiente() {
        // With both permissions denied, the activity must ask for them itself.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        SinBaseAct sinBase = Robolectric.buildActivity(SinBaseAct.class).setup().get();
        // The startup request asks for storage alone under code 17. Refusing it leaves the
        // permission missing when the button is clicked.
        responder(sinBase, 17, Manifest.permission.READ_EXTERNAL_STORAGE, false);

        // The click cannot proceed without storage, so it raises a new request under code 17,
        // which responder checks next.
        sinBase.findViewById(R.id.buscarBaseManualBoton).performClick();
        // After the grant, the pending click must open the explorer without a second click.
        responder(sinBase, 17, Manifest.permission.READ_EXTERNAL_STORAGE, true);
        ShadowActivity.IntentForResult explorador = shadowOf(sinBase).getNextStartedActivityForResult();
        assertEquals(ListaExplorerActivity.class.getName(), explorador.intent.getComponent().getClassName());
        assertEquals(22, explorador.requestCode);

        // Internet is asked only for a download
        sinBase.findViewById(R.id.Descargar_boton).performClick();
        // Storage is already granted, so this request names INTERNET only and uses its own code,
        // 12.
        responder(sinBase, 12, Manifest.permission.INTERNET, true);
        ShadowActivity.IntentForResult descarga = shadowOf(sinBase).getNextStartedActivityForResult();
        assertEquals(DownloadAct.class.getName(), descarga.intent.getComponent().getClassName());
        // The test checks the code that DownloadAct receives in its "REQ" extra, not the request
        // code it was started with.
        assertEquals(23, descarga.intent.getIntExtra("REQ", 0));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The user answers the one pending request, which must ask for permiso alone.
     */
    private static void responder(SinBaseAct sinBase, int codigo, String permiso, boolean concede) {
        ShadowActivity.IntentForResult pedido = shadowOf(sinBase).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, pedido.intent.getAction());
        assertEquals(codigo, pedido.requestCode);
        assertArrayEquals(new String[]{permiso},
                pedido.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // A second pending request would mean the activity asked twice, so the queue must now be
        // empty.
        assertNull(shadowOf(sinBase).getNextStartedActivityForResult());
        // The grant is made before the result is delivered, so a permission check inside the
        // callback already sees it.
        if (concede) shadowOf(app()).grantPermissions(permiso);
        // The result carries the permission names and grant codes under the extra keys the
        // platform's permission dialog returns; the activity reads them to run its permission
        // callback.
        shadowOf(sinBase).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permiso})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{concede ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }
}
