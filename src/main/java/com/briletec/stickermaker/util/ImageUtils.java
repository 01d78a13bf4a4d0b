/*
 * Turns an arbitrary bitmap into fixed-size sticker bytes and provides the bitmap helpers that
 * pipeline uses. compressImageToBytes runs imgCompress, which chains the steps in order: trim,
 * aspect-preserving scale, centring on a transparent canvas of the target size, an optional white
 * outline, and encoding. Separate helpers crop away transparent margins, either pixel by pixel or
 * row and column at a time, and render a View to a bitmap. All methods are static, keep no state,
 * and return new bitmaps rather than editing their input.
 */
package com.briletec.stickermaker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ImageUtils {

    /**
     * Thin public entry point; the result is exactly what imgCompress produces for the same
     * arguments.
     */
    public static byte[] compressImageToBytes(Bitmap orgImage, int quality, int height, int width, Context mContext, Bitmap.CompressFormat format, boolean border_flag) throws IOException {
        return imgCompress(orgImage, quality, height, width, mContext, format, border_flag);

    }

    private static byte[] imgCompress(Bitmap imgBitmap, int quality, int height, int width, Context mContext, Bitmap.CompressFormat format, boolean border_flag) {

        // Works on a copy so the trim and scale steps never touch the caller's bitmap.
        Bitmap bitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight());
        // Trim Bitmap Corners
        bitmap = ImageTrans.Companion.trim(bitmap, 0);
        // Fits the longer side to the target box before centring; the padding added next makes the
        // final size exactly width by height.
        bitmap = scaleBitmap(bitmap, width, height);
        // Fresh ARGB_8888 pixels are fully transparent, so any area not covered by the scaled
        // image stays see-through.
        Bitmap emptyBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap = overlayBitmapToCenter(emptyBitmap, bitmap);
        if(border_flag) {
            // The outline is applied after centring, so it follows the sticker's silhouette inside
            // the final canvas and the output size does not change.
            bitmap = getBorderedBitmap(bitmap, Color.WHITE, 20);
        }
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // quality is passed straight to Bitmap.compress, which ignores it for lossless formats
        // such as PNG.
        bitmap.compress(format, quality, stream);
        return stream.toByteArray();
    }

    /**
     * Scales the bitmap uniformly so its shorter side exactly fills the box, centres it, and clips
     * the overflow (centre-crop). Example: 200x100 into 100x100 gives ratio 1.0, a drawn width of
     * 200, and xOffset -50, so the middle 100 columns remain.
     */
    public static Bitmap resizeBitmapFitXY(int aWidth, int aHeight, Bitmap aBitmap) {
        Bitmap result = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.ARGB_8888);
        float ratio = 0f;
        float xOffset = 0f;
        float yOffset = 0f;
        float bw = aBitmap.getWidth();
        float bh = aBitmap.getHeight();
        Canvas canvas = new Canvas(result);

        if (bw > bh) {
            ratio = aHeight / bh;
            xOffset = (aWidth - (ratio * bw))/2;
        } else {
            ratio = aWidth / bw;
            yOffset = (aHeight - (ratio * bh))/2;
        }
        Matrix transformationMatrix = new Matrix();
        // postTranslate followed by preScale means scaling is applied first and the offset second,
        // so the offsets are in output pixels.
        transformationMatrix.postTranslate(xOffset, yOffset);
        transformationMatrix.preScale(ratio, ratio);

        Paint paint = new Paint();
        // Filtering smooths the resampled pixels during scaling.
        paint.setFilterBitmap(true);
        canvas.drawBitmap(aBitmap, transformationMatrix, paint);

        return result;
    }

    /**
     * Makes the longer side equal its max and scales the other side by the same ratio, truncating
     * toward zero. Example: 400x200 with max 512x512 gives ratio 0.78125, so the result is
     * 512x256. Square input is stretched to exactly maxWidth x maxHeight.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        Log.v("Pictures", "Width and height are " + width + "--" + height);

        if (width > height) {
            // landscape
            float ratio = (float) width / maxWidth;
            height = (int)(height / ratio);
            width = maxWidth;
        } else if (height > width) {
            // portrait
            float ratio = (float) height / maxHeight;
            width = (int)(width / ratio);
            height = maxHeight;
        } else {
            // square
            height = maxHeight;
            width = maxWidth;
        }

        Log.v("Pictures", "after scaling Width and height are " + width + "--" + height);

        bm = Bitmap.createScaledBitmap(bm, width, height, true);
        return bm;
    }

    /**
     * Returns a new bitmap of bitmap1's size and config, with bitmap1 drawn first and bitmap2
     * centred over it. Example: 512x512 under 512x256 gives marginTop 128. If bitmap2 is larger,
     * the margins go negative and its edges are clipped.
     */
    private static Bitmap overlayBitmapToCenter(Bitmap bitmap1, Bitmap bitmap2) {
        int bitmap1Width = bitmap1.getWidth();
        int bitmap1Height = bitmap1.getHeight();
        int bitmap2Width = bitmap2.getWidth();
        int bitmap2Height = bitmap2.getHeight();

        float marginLeft = (float) (bitmap1Width * 0.5 - bitmap2Width * 0.5);
        float marginTop = (float) (bitmap1Height * 0.5 - bitmap2Height * 0.5);

        Bitmap overlayBitmap = Bitmap.createBitmap(bitmap1Width, bitmap1Height, bitmap1.getConfig());
        Canvas canvas = new Canvas(overlayBitmap);
        canvas.drawBitmap(bitmap1, new Matrix(), null);
        canvas.drawBitmap(bitmap2, marginLeft, marginTop, null);
        return overlayBitmap;
    }

    /**
     * Builds an outline by painting the source's opaque shape in borderColor, then drawing a copy
     * shrunk by borderWidth in total over the centre. The result is a rim of about borderWidth/2
     * on each side. Width and height must exceed borderWidth, because createScaledBitmap rejects
     * non-positive sizes.
     */
    static Bitmap getBorderedBitmap(Bitmap srcBitmap, int borderColor, int borderWidth) {
        Bitmap whiteBorder = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas whiteCanvas = new Canvas(whiteBorder);

        Bitmap bitmap = Bitmap.createScaledBitmap(srcBitmap, srcBitmap.getWidth() - borderWidth, srcBitmap.getHeight() - borderWidth, true);

        Paint mPaint = new Paint();
        // SRC_ATOP keeps each pixel's alpha but replaces its colour, so transparent areas stay
        // transparent and every visible pixel takes on borderColor.
        mPaint.setColorFilter(new PorterDuffColorFilter(borderColor, PorterDuff.Mode.SRC_ATOP));
        whiteCanvas.drawBitmap(srcBitmap, 0, 0, mPaint);
        // Example: a 512-wide source with borderWidth 20 gives a 492-wide inner copy and centreX
        // 10.
        float centreX = (whiteCanvas.getWidth() - bitmap.getWidth()) * 0.5f;
        float centreY = (whiteCanvas.getHeight() - bitmap.getHeight()) * 0.5f;
        whiteCanvas.drawBitmap(bitmap, centreX, centreY, null);
        return whiteBorder;
    }

    /**
     * Finds the tightest box around pixels with nonzero alpha by reading every pixel. This costs
     * one getPixel call per pixel, so it is slow on large bitmaps.
     */
    public static Bitmap cropBitmapTransparency(Bitmap sourceBitmap) {
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)   // pixel is not 100% transparent
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        // maxX stays -1 when no visible pixel exists, so a fully transparent bitmap returns null
        // instead of a zero-sized bitmap.
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent
        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    /**
     * Finds the content edges by scanning whole rows from top and bottom, then whole columns from
     * left and right. right and bottom are exclusive bounds. A line counts as empty only if every
     * pixel value is exactly 0. A pixel with zero alpha but nonzero colour bits therefore counts
     * as content.
     */
    public static Bitmap cropBitmapTransparentFast(Bitmap imageBitmap) {

        int height = imageBitmap.getHeight();
        int width = imageBitmap.getWidth();
        int top = 0, left = 0, right = width, bottom = height;

        //=========To find Top===========
        int[] row = new int[width];
        int[] emptyRow = new int[width];
        Arrays.fill(emptyRow, 0);
        for (int i = 0; i < height; i++) {
            imageBitmap.getPixels(row, 0, width, 0, i, width, 1); // A row of pixels exactly the width of the bitmap is selected called "row"
            if (!Arrays.equals(emptyRow, row)) {
                top = i;
                break;
            }
        }

        //========To find Bottom===========
        for (int i = height - 1; i > top; i--) {
            imageBitmap.getPixels(row, 0, width, 0, i, width, 1); // A row of pixels exactly the width of the bitmap is selected called "row"
            if (!Arrays.equals(emptyRow, row)) {
                bottom = i + 1;
                break;
            }
        }

        //=========To find Left===========
        int[] column = new int[height];
        int[] emptyColumn = new int[height];
        Arrays.fill(emptyColumn, 0);
        for (int i = 0; i < width; i++) {
            // A stride of 1 with a region one pixel wide reads column i straight into the
            // height-length array.
            imageBitmap.getPixels(column, 0, 1, i, 0, 1, height);
            if (!Arrays.equals(emptyColumn, column)) {
                left = i;
                break;
            }
        }
        //=========To find Right===========
        for (int i = width - 1; i > left; i--) {
            imageBitmap.getPixels(column, 0, 1, i, 0, 1, height);
            if (!Arrays.equals(emptyColumn, column)) {
                right = i + 1;
                break;
            }
        }
        System.out.println("image resizing......bitmap width - " + imageBitmap.getWidth() + "----height -" + imageBitmap.getHeight());
        System.out.println("imp variables....left- " + left + "...top -" + top + "...right- " + right + "...bottom- " + bottom);
        return Bitmap.createBitmap(imageBitmap, left, top, right - left, bottom - top);


    }
    /**
     * Forces the view to exactly the screen size in pixels, lays it out at the origin, and draws
     * it into a matching ARGB bitmap. Because measure and layout run here, the view does not need
     * to be attached to a window.
     */
    public static Bitmap loadBitmapFromView(Context context, View v) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(returnedBitmap);
        v.draw(c);
        return returnedBitmap;
    }
}
