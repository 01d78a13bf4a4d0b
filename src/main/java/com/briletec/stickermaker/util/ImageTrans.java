/*
 * Crops a bitmap to the smallest box whose outer rows and columns are not all one given colour.
 * trim copies every pixel into an array once, then moves the top, bottom, left and right edges
 * inward in that order. The two helpers test a whole row, or a column over only the rows still
 * kept.
 */
package com.briletec.stickermaker.util;

import android.graphics.Bitmap;

/**
 * Trims plain borders off images. Called as ImageTrans.Companion.trim(bitmap, colour).
 */
public class ImageTrans {

    /**
     * The single shared instance, reached as ImageTrans.Companion; the private constructor stops
     * any other being made.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        /**
         * Cuts away the outer rows and columns whose pixels all equal the given colour (0 is fully
         * transparent). The bitmap comes back unchanged when no border is found or when nothing
         * else would be left.
         */
        public Bitmap trim(Bitmap bitmap, int color) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            int top = 0;
            while (top < height && isRowOfColor(pixels, width, top, color)) {
                top++;
            }
            // Every row matched, so the image is a single colour and is returned whole rather than
            // cut to nothing.
            if (top == height) {
                return bitmap;
            }
            int bottom = height - 1;
            // Stops at top, which is known not to match, so at least one row remains.
            while (bottom > top && isRowOfColor(pixels, width, bottom, color)) {
                bottom--;
            }
            int left = 0;
            // Stops at width - 1, so at least one column remains.
            while (left < width - 1 && isColumnOfColor(pixels, width, left, top, bottom, color)) {
                left++;
            }
            int right = width - 1;
            while (right > left && isColumnOfColor(pixels, width, right, top, bottom, color)) {
                right--;
            }
            // No edge moved, so the original bitmap is returned instead of a copy.
            if (left == 0 && top == 0 && right == width - 1 && bottom == height - 1) {
                return bitmap;
            }
            // Example: a 10x10 image with a 2-pixel border of the colour gives top 2, bottom 7,
            // left 2 and right 7, so a 6x6 crop starting at (2,2).
            return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
        }

        private static boolean isRowOfColor(int[] pixels, int width, int y, int color) {
            for (int x = 0; x < width; x++) {
                if (pixels[y * width + x] != color) {
                    return false;
                }
            }
            return true;
        }

        private static boolean isColumnOfColor(int[] pixels, int width, int x, int top, int bottom, int color) {
            for (int y = top; y <= bottom; y++) {
                if (pixels[y * width + x] != color) {
                    return false;
                }
            }
            return true;
        }
    }
}
