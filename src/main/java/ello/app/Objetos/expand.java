package ello.app.Objetos;

import android.view.View;

/**
 * Shows and hides a category's subcategory list.
 */
public class expand {

    public static void expand(View v) {
        v.setVisibility(View.VISIBLE);
    }

    public static void collapse(View v) {
        v.setVisibility(View.GONE);
    }
}
