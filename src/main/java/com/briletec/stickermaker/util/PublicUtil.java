/*
 * Gathers unrelated static Android helpers: string storage in one private SharedPreferences file
 * named "myPrefs" (getToken reads the "token" entry), keyboard dismissal, opening a store page,
 * build version lookups, grid column counting, and numeric string checks. The preference helpers
 * share only the file name and never cache the preferences object.
 */
package com.briletec.stickermaker.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.briletec.stickermaker.BuildConfig;

import java.text.DecimalFormat;

public class PublicUtil {

    /**
     * Always two decimals, with grouping. Example: 1234.5 becomes "1,234.50", and 0.5 becomes
     * ".50" because the integer part is optional.
     */
    public static DecimalFormat formatter = new DecimalFormat("#,###.00");
    public static final int whiteColor = Color.argb(255, 255, 255, 255);

    public static String getToken(Context ctx) {
        // An empty string is returned when no token is stored.
        SharedPreferences sharedPref = ctx.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        return sharedPref.getString("token", "");
    }

    ///////////////////////////////////Begin: Hide Keyboard ///////////////////////////////////////////////////
    public static void dismissKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, and the keyboard is left as is.
        if (activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getApplicationWindowToken(), 0);
    }
    ///////////////////////////////////End: Hide Keyboard ///////////////////////////////////////////////////

    public static void launchPlayStore(Context ctx, String packageName) {
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets a non-Activity context such as the application context start the store
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // When no app handles market: links, the same listing opens through the web URL in
            // whatever handles https.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id="
                            + packageName)));
        }
    }

    public static int versionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String versionName() {

        return BuildConfig.VERSION_NAME;
    }

    /**
     * Converts screen width to dp and allows one column per 120dp, truncating. Example: 1080 px at
     * density 3 is 360 dp, giving 3 columns. Screens narrower than 120 dp give 0.
     */
    public static int calculateNoOfColumns(Context ctx) {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        return (int) (dpWidth / 120);
    }

    public static String getSharedValue(Context ctx, String key) {
        SharedPreferences sharedPref = ctx.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        return sharedPref.getString(key, "");
    }

    public static void putSharedValues(Context ctx, String key, String value) {
        SharedPreferences sharedPref = ctx.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        sharedPref.edit().putString(key, value).commit();
    }

    public static void clearSharedPref(Context ctx, String key) {
        SharedPreferences sharedPref = ctx.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        // clear removes every entry in "myPrefs", including the token, not only key.
        editor.clear();
        editor.commit();
    }

    /**
     * True for anything Double.parseDouble accepts, including "1e3", "NaN", "Infinity" and input
     * padded with whitespace. A null string throws NullPointerException, which the catch does not
     * handle.
     */
    public static boolean checkDecimal(String str) {
        boolean decimal = false;
        try {

            Double.parseDouble(str);
            decimal = true;

        } catch (NumberFormatException e) {
            // not a number
        }
        return decimal;
    }

}
