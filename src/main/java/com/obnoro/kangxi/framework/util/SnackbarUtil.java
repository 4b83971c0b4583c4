/*
 * Shows an error message in a TSnackbar with fixed background and text colours, taking either a
 * string resource id or a literal string. The two overloads differ only in how the text is
 * supplied.
 */
package com.obnoro.kangxi.framework.util;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.obnoro.kangxi.R;

public class SnackbarUtil {

    public static void showError(View view, int stringId) {
        // The duration -1 is passed to TSnackbar.make as it stands.
        TSnackbar snackbar = TSnackbar.make(view, stringId, -1);

        View snackbarView = snackbar.getView();

        snackbarView.setBackgroundColor(Color.parseColor("#FF4111"));

        // Finds the message view by the snackbar_text id and casts it to TextView; if no view has
        // that id, the next line throws.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);

        textView.setTextColor(Color.parseColor("#FFFFFF"));

        snackbar.show();
    }

    public static void showError(View view, String message) {
        TSnackbar snackbar = TSnackbar.make(view, message, -1);

        View snackbarView = snackbar.getView();

        snackbarView.setBackgroundColor(Color.parseColor("#FF4111"));

        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);

        textView.setTextColor(Color.parseColor("#FFFFFF"));

        snackbar.show();
    }


}
