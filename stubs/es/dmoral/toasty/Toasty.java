// Stand-in for the Toasty library (es.dmoral:toasty), which no Maven repository serves. Written
// for this app from its callers: only the members the app calls, giving plain Android toasts.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

public class Toasty {

    /** An informational toast with the given text and duration; withIcon is look-only. */
    public static Toast info(@NonNull Context context, @NonNull CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    /** An error toast with the given text and duration; withIcon is look-only. */
    public static Toast error(@NonNull Context context, @NonNull CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
