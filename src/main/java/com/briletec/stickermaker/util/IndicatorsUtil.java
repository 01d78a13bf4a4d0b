package com.briletec.stickermaker.util;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

/**
 * Short messages shown to the user.
 */
public class IndicatorsUtil {

    /**
     * Shows the text in a Snackbar on the activity's content view.
     */
    public static void showSnack(String text, Activity activity) {
        Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).show();
    }
}
