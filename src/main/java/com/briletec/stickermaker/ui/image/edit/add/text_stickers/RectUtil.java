package com.briletec.stickermaker.ui.image.edit.add.text_stickers;

import android.graphics.Point;

/**
 * Geometry helpers for the text and sticker items.
 */
public class RectUtil {

    /**
     * Rotates the point in place by the given degrees (clockwise on screen) around (cx, cy),
     * rounding to whole pixels.
     */
    public static void rotatePoint(Point p, float cx, float cy, float degrees) {
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        float dx = p.x - cx;
        float dy = p.y - cy;
        p.set((int) Math.round(cx + dx * cos - dy * sin), (int) Math.round(cy + dx * sin + dy * cos));
    }
}
