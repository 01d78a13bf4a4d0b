/*
 * Stand-in for the CropImageView of the Android-Image-Cropper library (not served by Maven
 * Central), written for this project from how its code calls it. It shows a bitmap fitted in the
 * view with a crop window over it; the window starts on the whole image and the user drags its
 * edges or corners. getCroppedImage() returns the window's pixels at the bitmap's resolution.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    /** Smallest window side, in bitmap pixels. */
    private static final float MIN_WINDOW_SIZE = 1f;

    private Bitmap bitmap;
    /** The crop window in bitmap coordinates. */
    private final RectF window = new RectF();
    /** Where the bitmap is drawn in the view. */
    private final RectF imageRect = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final float touchRadius;
    private boolean dragLeft, dragTop, dragRight, dragBottom;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            window.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    /** The pixels under the crop window, or null when no image is set. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.round(window.left);
        int top = Math.round(window.top);
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(window.right) - left));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(window.bottom) - top));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private float scale() {
        return imageRect.width() / bitmap.getWidth();
    }

    private void updateImageRect() {
        float s = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * s;
        float h = bitmap.getHeight() * s;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        updateImageRect();
        canvas.drawBitmap(bitmap, null, imageRect, null);
        float s = scale();
        float l = imageRect.left + window.left * s;
        float t = imageRect.top + window.top * s;
        float r = imageRect.left + window.right * s;
        float b = imageRect.top + window.bottom * s;
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, t, shadePaint);
        canvas.drawRect(imageRect.left, b, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, t, l, b, shadePaint);
        canvas.drawRect(r, t, imageRect.right, b, shadePaint);
        canvas.drawRect(l, t, r, b, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        updateImageRect();
        float s = scale();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float l = imageRect.left + window.left * s;
                float t = imageRect.top + window.top * s;
                float r = imageRect.left + window.right * s;
                float b = imageRect.top + window.bottom * s;
                boolean inY = y > t - touchRadius && y < b + touchRadius;
                boolean inX = x > l - touchRadius && x < r + touchRadius;
                dragLeft = inY && Math.abs(x - l) <= touchRadius;
                dragRight = inY && !dragLeft && Math.abs(x - r) <= touchRadius;
                dragTop = inX && Math.abs(y - t) <= touchRadius;
                dragBottom = inX && !dragTop && Math.abs(y - b) <= touchRadius;
                boolean grabbed = dragLeft || dragRight || dragTop || dragBottom;
                if (grabbed) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return grabbed;
            case MotionEvent.ACTION_MOVE:
                float bx = clamp((x - imageRect.left) / s, 0, bitmap.getWidth());
                float by = clamp((y - imageRect.top) / s, 0, bitmap.getHeight());
                if (dragLeft) {
                    window.left = Math.min(bx, window.right - MIN_WINDOW_SIZE);
                }
                if (dragRight) {
                    window.right = Math.max(bx, window.left + MIN_WINDOW_SIZE);
                }
                if (dragTop) {
                    window.top = Math.min(by, window.bottom - MIN_WINDOW_SIZE);
                }
                if (dragBottom) {
                    window.bottom = Math.max(by, window.top + MIN_WINDOW_SIZE);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragLeft = dragTop = dragRight = dragBottom = false;
                return true;
            default:
                return true;
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
