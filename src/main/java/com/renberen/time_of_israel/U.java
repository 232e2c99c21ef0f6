/*
 * Small static helpers for screens: a two-button dialog that hands the clicked dialog to one of
 * two callbacks, the display width in pixels, and an edit box's text or whether that text is
 * empty.
 */
package com.renberen.time_of_israel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.EditText;

public class U {

    /**
     * Each method receives the clicked dialog as an Object, so the caller can dismiss or inspect
     * it.
     */
    public interface YesNoCallback {
        void onYes(Object d);

        void onNo(Object d);
    }

    /**
     * The dialog is shown at once. callback must not be null, since both button lambdas call it
     * without a check.
     */
    public static void yesNoDialog(Context context, String title, String message, String yesText, String noText, YesNoCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yesText, (dialog, which) -> callback.onYes(dialog))
                .setNegativeButton(noText, (dialog, which) -> callback.onNo(dialog))
                .show();
    }

    /**
     * Width in pixels of the default display, as its DisplayMetrics report it.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static String value(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * The text is not trimmed, so a box holding only spaces is not empty.
     */
    public static boolean isEmpty(EditText editText) {
        return value(editText).isEmpty();
    }
}
