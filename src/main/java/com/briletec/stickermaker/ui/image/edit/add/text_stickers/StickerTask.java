package com.briletec.stickermaker.ui.image.edit.add.text_stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Renders the content of a TextAndStickerView into a new bitmap the size of the view. The
 * drawing (handleImage) runs off the main thread; the result is handed to onPostResult on the
 * main thread.
 */
public abstract class StickerTask {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    protected final Context context;
    private final TextAndStickerView stickerView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public StickerTask(Context context, TextAndStickerView stickerView) {
        this.context = context;
        this.stickerView = stickerView;
    }

    /**
     * Draws the items on the canvas; m maps the view's coordinates to the canvas.
     */
    public abstract void handleImage(Canvas canvas, Matrix m);

    public abstract void onPostResult(Bitmap result);

    public void execute() {
        final int width = Math.max(1, stickerView.getWidth());
        final int height = Math.max(1, stickerView.getHeight());
        EXECUTOR.execute(() -> {
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // The result has the view's own size, so view coordinates map to it unchanged.
            handleImage(canvas, new Matrix());
            mainHandler.post(() -> onPostResult(result));
        });
    }
}
