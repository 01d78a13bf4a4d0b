package com.briletec.stickermaker.ui.image.edit.add.text_stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a TextAndStickerView: an image (objType 1) or a text (objType 2). The item sits
 * with its centre on (layout_x, layout_y), turned by rotateAngle degrees. While isDrawHelpTool
 * it shows a box with a delete handle (top left), an edit handle (top right, text only) and a
 * rotate/scale handle (bottom right); the detect rects are where those handles are on screen.
 */
public class TextAndStickerItem {

    private static final float TEXT_SIZE_SP = 40f;
    private static final float HANDLE_RADIUS_DP = 12f;
    private static final float BOX_PADDING_DP = 8f;
    private static final float MIN_SCALE = 0.15f;

    private final int objType;
    private final float handleRadius;
    private final float boxPadding;

    public RectF detectDeleteRect = new RectF();
    public RectF detectEditRect = new RectF();
    public RectF detectRotateRect = new RectF();
    public float rotateAngle = 0f;
    public boolean isDrawHelpTool = false;
    public float layout_x;
    public float layout_y;

    // image item
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    public RectF helpBox = new RectF();
    private float imageScale = 1f;

    // text item
    public RectF mHelpBoxRect = new RectF();
    public boolean isInitLayout = false;
    public float textScale = 1f;
    public List<String> mTextContents = new ArrayList<>();
    public String displayTxt = "";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // the text sheet's defaults: black text, red stroke of width 0, first font
    private int textColor = Color.BLACK;
    private int strokeColor = Color.RED;
    private int strokeWidth = 0;
    private int fontPlace = 0;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextAndStickerItem(Context context, int objType) {
        this.objType = objType;
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = HANDLE_RADIUS_DP * density;
        boxPadding = BOX_PADDING_DP * density;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStrokeWidth(2 * density);
        boxPaint.setShadowLayer(density, 0, 0, Color.BLACK);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        strokePaint.setTextSize(textSize);
        strokePaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(strokeColor);
    }

    public int getObjType() {
        return objType;
    }

    /**
     * Makes this an image item showing the bitmap centred in the parent, scaled down to fit it.
     */
    public void init(Bitmap addBit, View parent) {
        bitmap = addBit;
        int w = parent.getWidth();
        int h = parent.getHeight();
        if (w > 0 && h > 0) {
            imageScale = Math.min(1f, Math.min((float) w / addBit.getWidth(), (float) h / addBit.getHeight()));
            layout_x = w / 2f;
            layout_y = h / 2f;
        } else {
            layout_x = addBit.getWidth() / 2f;
            layout_y = addBit.getHeight() / 2f;
        }
        updateMatrix();
        updateHelpTool();
    }

    /**
     * Makes this an empty text item at the parent's centre; the parent lays it out again once
     * (isInitLayout) when its first text arrives.
     */
    public void initText(View parent) {
        isInitLayout = true;
        layout_x = parent.getWidth() / 2f;
        layout_y = parent.getHeight() / 2f;
        textScale = 1f;
        rotateAngle = 0f;
        updateHelpTool();
    }

    public void changeText(String text) {
        displayTxt = text == null ? "" : text;
        updateHelpTool();
    }

    public void updatePos(float dx, float dy) {
        layout_x += dx;
        layout_y += dy;
        updateMatrix();
        updateHelpTool();
    }

    /**
     * The touch went from (oldx, oldy) by (dx, dy): the item turns by the angle and scales by the
     * distance ratio that this move makes around the item's centre.
     */
    public void updateRotateAndScale(float oldx, float oldy, float dx, float dy) {
        float vx0 = oldx - layout_x;
        float vy0 = oldy - layout_y;
        float vx1 = vx0 + dx;
        float vy1 = vy0 + dy;
        double len0 = Math.hypot(vx0, vy0);
        double len1 = Math.hypot(vx1, vy1);
        if (len0 < 1 || len1 < 1) {
            return;
        }
        float factor = (float) (len1 / len0);
        if (objType == 2) {
            if (textScale * factor >= MIN_SCALE) {
                textScale *= factor;
            }
        } else if (imageScale * factor >= MIN_SCALE) {
            imageScale *= factor;
        }
        rotateAngle += (float) Math.toDegrees(Math.atan2(vy1, vx1) - Math.atan2(vy0, vx0));
        updateMatrix();
        updateHelpTool();
    }

    public void setTextColor(int color) {
        textColor = color;
        textPaint.setColor(color);
    }

    /**
     * Width from the stroke bar (0..150); 150 gives a stroke of 3/8 of the text size.
     */
    public void setStrokeWidth(int width) {
        strokeWidth = width;
        strokePaint.setStrokeWidth(textPaint.getTextSize() * width / 400f);
        updateHelpTool();
    }

    public void setTxtStrokeColor(int color) {
        strokeColor = color;
        strokePaint.setColor(color);
    }

    public void setTextTypeface(int fontPosition, Typeface typeface) {
        fontPlace = fontPosition;
        textPaint.setTypeface(typeface);
        strokePaint.setTypeface(typeface);
        updateHelpTool();
    }

    public TextObjectAttributes getTextObjectAttributes() {
        return new TextObjectAttributes(fontPlace, strokeWidth, textColor, strokeColor);
    }

    public void draw(Canvas canvas) {
        if (objType == 2) {
            drawText(canvas, layout_x, layout_y, textScale, rotateAngle);
        } else {
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }
        // the position fields may have been set from outside (e.g. the view centring new text)
        updateHelpTool();
        if (!isDrawHelpTool) {
            return;
        }
        RectF box = objType == 2 ? mHelpBoxRect : helpBox;
        canvas.save();
        canvas.rotate(rotateAngle, box.centerX(), box.centerY());
        canvas.drawRect(box, boxPaint);
        canvas.restore();
        drawHandle(canvas, detectDeleteRect, Color.RED);
        if (objType == 2) {
            drawHandle(canvas, detectEditRect, Color.BLUE);
        }
        drawHandle(canvas, detectRotateRect, Color.GREEN);
    }

    private void drawHandle(Canvas canvas, RectF rect, int color) {
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(color);
        canvas.drawCircle(rect.centerX(), rect.centerY(), handleRadius, handlePaint);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(Color.WHITE);
        canvas.drawCircle(rect.centerX(), rect.centerY(), handleRadius, handlePaint);
    }

    /**
     * Draws the text lines centred on (x, y), scaled and turned about that point, the stroke
     * under the fill.
     */
    public void drawText(Canvas canvas, float x, float y, float scale, float angle) {
        splitLines();
        if (mTextContents.isEmpty()) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float top = y - lineHeight * mTextContents.size() / 2f;
        canvas.save();
        canvas.rotate(angle, x, y);
        canvas.scale(scale, scale, x, y);
        for (int i = 0; i < mTextContents.size(); i++) {
            float baseline = top + i * lineHeight - fm.ascent;
            if (strokeWidth > 0) {
                canvas.drawText(mTextContents.get(i), x, baseline, strokePaint);
            }
            canvas.drawText(mTextContents.get(i), x, baseline, textPaint);
        }
        canvas.restore();
    }

    private void splitLines() {
        mTextContents.clear();
        if (!displayTxt.isEmpty()) {
            for (String line : displayTxt.split("\n")) {
                mTextContents.add(line);
            }
        }
    }

    private void updateMatrix() {
        if (bitmap == null) {
            return;
        }
        matrix.reset();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(imageScale, imageScale);
        matrix.postRotate(rotateAngle);
        matrix.postTranslate(layout_x, layout_y);
    }

    /**
     * Sets the unturned box around the item and the on-screen rects of its turned corners.
     */
    private void updateHelpTool() {
        RectF box;
        float halfW;
        float halfH;
        if (objType == 2) {
            splitLines();
            float width = 0;
            for (String line : mTextContents) {
                width = Math.max(width, textPaint.measureText(line));
            }
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float stroke = strokeWidth > 0 ? strokePaint.getStrokeWidth() : 0;
            halfW = (width + stroke) * textScale / 2f;
            halfH = ((fm.descent - fm.ascent) * mTextContents.size() + stroke) * textScale / 2f;
            box = mHelpBoxRect;
        } else {
            if (bitmap == null) {
                return;
            }
            halfW = bitmap.getWidth() * imageScale / 2f;
            halfH = bitmap.getHeight() * imageScale / 2f;
            box = helpBox;
        }
        box.set(layout_x - halfW - boxPadding, layout_y - halfH - boxPadding,
                layout_x + halfW + boxPadding, layout_y + halfH + boxPadding);
        setHandleRect(detectDeleteRect, box.left, box.top);
        if (objType == 2) {
            setHandleRect(detectEditRect, box.right, box.top);
        } else {
            detectEditRect.setEmpty();
        }
        setHandleRect(detectRotateRect, box.right, box.bottom);
    }

    private final Point corner = new Point();

    private void setHandleRect(RectF rect, float x, float y) {
        corner.set(Math.round(x), Math.round(y));
        RectUtil.rotatePoint(corner, layout_x, layout_y, rotateAngle);
        rect.set(corner.x - handleRadius, corner.y - handleRadius, corner.x + handleRadius, corner.y + handleRadius);
    }
}
