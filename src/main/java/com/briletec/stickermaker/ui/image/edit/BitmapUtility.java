package com.briletec.stickermaker.ui.image.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers for the image editor: turning a loaded drawable into a bitmap and measuring a
 * bitmap's memory size.
 */
public class BitmapUtility {

    /**
     * The bitmap of a BitmapDrawable, else the drawable drawn on a new ARGB_8888 bitmap of its
     * intrinsic size (1x1 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Bytes used to store the bitmap's pixels.
     */
    public static int byteSizeOfBitmap(Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }
}
