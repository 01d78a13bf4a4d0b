package com.briletec.stickermaker.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.briletec.stickermaker.R;

/**
 * A small progress dialog shown while work runs. The caller shows and dismisses the dialog;
 * setProgressCount updates the text under the spinner, e.g. the number of the sticker being saved.
 */
public class DialogProgressIndicator {

    private final Context context;
    private final Dialog dialog;
    private final TextView progressTxt;

    public DialogProgressIndicator(Context context, boolean cancelable) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress_indicator, null);
        progressTxt = view.findViewById(R.id.progress_count_txt);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setProgressCount(String count) {
        progressTxt.setText(context.getString(R.string.pack_progress_count, count));
    }
}
