/*
 * A custom View that keeps image items (type 1) and text items (type 2) in an insertion-ordered
 * map, draws them in that order, and turns touches into select, move, rotate/scale, edit and
 * delete actions. Items are keyed by an increasing counter, and currentItem marks the selected
 * one; the text setters act only when that item is type 2. ACTION_DOWN checks each item's hit
 * boxes and sets currentStatus, which the following ACTION_MOVE events read until ACTION_UP or
 * ACTION_CANCEL set it back to idle. An optional listener is told about edits and deletes, and
 * when to hide the text editor.
 */
package com.briletec.stickermaker.ui.image.edit.add.text_stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.LinkedHashMap;

public class TextAndStickerView extends View {


    /**
     * The touch modes held in currentStatus; ACTION_DOWN picks one, and ACTION_MOVE reads it to
     * decide between dragging and rotate/scale.
     */
    private static final int STATUS_IDLE = 0; //display only
    private static final int STATUS_MOVE = 1; //single touch move
    private static final int STATUS_DELETE = 2; //delete
    private static final int STATUS_ROTATE = 3; //scale and rotate
    private static final int STATUS_EDIT_TEXT = 4; //edit


    private final Paint rectPaint = new Paint();
    private final Paint boxPaint = new Paint();

    private int currentStatus;
    private float oldx;
    private float oldy;

    private TextAndStickerItem currentItem;
    private Context mContext;
    private EditText mEditText;


    /**
     * Pre-incremented before each insert, so the first key is 1 and keys are never reused after a
     * removal; onTouchEvent relies on this by using -1 to mean no item was hit for deletion.
     */
    private int imageCount;  // key counter for items added to the bank
    /**
     * Insertion order matters twice: onDraw paints later items on top, and because ACTION_DOWN
     * visits items in the same order, the last matching item overwrites currentItem, so the item
     * drawn on top wins when boxes overlap.
     */
    private final LinkedHashMap<Integer, TextAndStickerItem> bank = new LinkedHashMap<>();

    public TextAndStickerView(Context context) {
        super(context);
        init(context);
    }

    public TextAndStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextAndStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        mContext = context;

        currentStatus = STATUS_IDLE;
        rectPaint.setColor(Color.RED);
        rectPaint.setAlpha(100);


    }

    public void setEditText(EditText editText) {
        mEditText = editText;
    }

    public void clearTextContent() {
        if (mEditText != null) {
            mEditText.setText(null);
        }

    }

    /**
     * Only a selected text item can change its text. If the item still has isInitLayout set,
     * requestLayout makes onMeasure run resetView to centre it; invalidate then redraws.
     */
    public void changeText(String text) {
        if (currentItem == null) {
            return;
        }

        if (currentItem.getObjType() != 2) {
            return;
        }

        currentItem.changeText(text);
        currentItem.isDrawHelpTool = true;

        if (currentItem.isInitLayout) {
            requestLayout();
        }

        invalidate();

    }

    //////////image item////////////
    public void addBitImage(final Bitmap addBit) {
        // A type 1 image item is added but does not become currentItem; only the previous
        // selection loses its help tool.
        TextAndStickerItem item = new TextAndStickerItem(getContext(), 1);
        item.init(addBit, this);
        if (currentItem != null) {
            currentItem.isDrawHelpTool = false;
        }
        bank.put(++imageCount, item);
        invalidate();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        System.out.println("you are on onMeasure...............................");
        // onMeasure does layout only for a selected text item whose first layout is still pending.
        if (currentItem == null) {
            return;
        }

        if (currentItem.getObjType() != 2) {
            return;
        }

        if (currentItem.isInitLayout) {
            System.out.println("resetting the window.........................");
            // The flag is cleared before resetView, so later measure passes leave the item's
            // position, angle and scale alone.
            currentItem.isInitLayout = false; //make false,init the position and scale of textItem
            resetView();
        }
    }

    /**
     * init the position and scale of textItem
     */
    public void resetView() {
        // Integer halves of the measured size, so a 1080 by 1921 view puts the item at (540, 960).
        currentItem.layout_x = getMeasuredWidth() / 2;
        currentItem.layout_y = getMeasuredHeight() / 2;
        currentItem.rotateAngle = 0f;
        currentItem.textScale = 1f;
        currentItem.mTextContents.clear();
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        System.out.println("on draw!!~");
        // Items are drawn in key insertion order, so each later item covers the ones before it.
        for (final Integer id : bank.keySet()) {
            bank.get(id).draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void refreshTheView() {
        invalidate();
    }


    ///////////text item draw/////////////
    public void createAddNewTextObj() {

        if (currentItem != null) {
            currentItem.isDrawHelpTool = false;
        }

        TextAndStickerItem item = new TextAndStickerItem(getContext(), 2);
        item.initText(this);

        // A new text item is selected at once, so changeText and the style setters apply to it
        // straight away.
        currentItem = item;
        bank.put(++imageCount, item);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Starts from the base View result; the branches below set it to true when they claim the
        // touch, and returning true on ACTION_DOWN is what makes Android deliver the following
        // move and up events.
        boolean result = super.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        // Masking drops the pointer-index bits, so only the primary action code is compared.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Sentinel for no deletion; valid keys start at 1.
                int deleteItem = -1;
                System.out.println("On Action down.....");

                for (Integer id : bank.keySet()) { //retrieve through hashmap from bank
                    TextAndStickerItem item = bank.get(id);
                    System.out.println("sticker item..........." + item.toString());

                    // The delete box is checked first. The removal waits until after the loop,
                    // because removing from the map while iterating its key set would throw
                    // ConcurrentModificationException. If several delete boxes match, the last id
                    // wins.
                    if (item.detectDeleteRect.contains(x, y)) {
                        System.out.println("your are going to delete the text..........");
                        if (editTextObjectListener != null) {
                            editTextObjectListener.onDelete(item);
                        }
                        deleteItem = id;
                        currentStatus = STATUS_DELETE;
                        continue;
                    }
                    // Only text items have an edit box; tapping it selects the item and tells the
                    // listener to open the editor.
                    if (item.getObjType() == 2
                            && item.detectEditRect.contains(x, y)) {
                        System.out.println("your are going to edit the text..........");
                        if (currentItem != null) {
                            currentItem.isDrawHelpTool = false;
                        }
                        currentItem = item;
                        currentItem.isDrawHelpTool = true;
                        currentStatus = STATUS_EDIT_TEXT;
                        result = true;

                        if (editTextObjectListener != null) {
                            editTextObjectListener.onEdit(currentItem);
                        }
                        continue;
                    }

                    if (item.detectRotateRect.contains(x, y)) {
                        System.out.println("your are going to rotate the text..........");
                        if (currentItem != null) {
                            currentItem.isDrawHelpTool = false;
                        }
                        currentItem = item;
                        currentItem.isDrawHelpTool = true;
                        currentStatus = STATUS_ROTATE;
                        // The touch start is saved so that ACTION_MOVE can work out deltas from
                        // it.
                        oldx = x;
                        oldy = y;
                        result = true;
                        continue;
                    }

                    // A hit inside the item's body, tested in the item's rotated frame, selects it
                    // for dragging; for a non-text item the listener is asked to hide the text
                    // editor.
                    if (detectInItemContent(item, x, y)) {
                        System.out.println("detected item in the content........");
                        if (currentItem != null) {
                            currentItem.isDrawHelpTool = false;
                        }
                        currentItem = item;

                        if(item.getObjType() != 2){
                            if(editTextObjectListener != null){
                                editTextObjectListener.hideTextEditor(true);
                            }
                        }

                        currentItem.isDrawHelpTool = true;
                        currentStatus = STATUS_MOVE;
                        oldx = x;
                        oldy = y;
                        result = true;
                    }
                }

                // A down that nothing claimed while idle counts as a tap on empty space: the
                // selection is dropped and the editor hidden. After a delete hit the status is
                // STATUS_DELETE, so this step is skipped.
                if (result == false) {
                    if (currentItem != null && currentStatus == STATUS_IDLE) {
                        currentItem.isDrawHelpTool = false;
                        currentItem = null;

                        if (editTextObjectListener != null){
                            editTextObjectListener.hideTextEditor(true);
                        }
                    }
                }

                if (deleteItem > 0 && currentStatus == STATUS_DELETE) {
                    // If the removed item was the selected one, the reference is cleared so the
                    // setters stop acting on an item that is no longer drawn.
                    if (bank.remove(deleteItem) == currentItem) currentItem = null;
                    currentStatus = STATUS_IDLE;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                if (currentStatus == STATUS_MOVE) {
                    // Deltas run from the previous event, not from the touch start: moving from
                    // (100, 200) to (110, 195) calls updatePos(10, -5), and oldx and oldy are then
                    // updated, so each step moves the item only by the new distance.
                    float dx = x - oldx;
                    float dy = y - oldy;
                    if (currentItem != null) {
                        currentItem.updatePos(dx, dy);
                        invalidate();
                    }
                    oldx = x;
                    oldy = y;
                } else if (currentStatus == STATUS_ROTATE) {
                    float dx = x - oldx;
                    float dy = y - oldy;
                    if (currentItem != null) {
                        // Gets the previous point along with the delta, which is what lets it work
                        // out the angle and scale change.
                        currentItem.updateRotateAndScale(oldx, oldy, dx, dy);
                        invalidate();
                    }
                    oldx = x;
                    oldy = y;
                }
                result = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Resetting to idle means stray move events before the next down do nothing.
                currentStatus = STATUS_IDLE;
                result = false;
                break;
        }
        return result;
    }

    /**
     * A reused point, so hit tests make no new object for each touch.
     */
    private final Point mPoint = new Point(0, 0);

    private boolean detectInItemContent(TextAndStickerItem item, float x, float y) {
        // The touch point is cut to whole pixels, then rotated by the negative item angle around
        // the box centre. That puts it into the box's unrotated frame, so a plain axis-aligned
        // contains() check works. Text items use mHelpBoxRect and image items use helpBox.
        mPoint.set((int) x, (int) y);
        if (item.getObjType() == 2) {
            RectUtil.rotatePoint(mPoint, item.mHelpBoxRect.centerX(), item.mHelpBoxRect.centerY(), -item.rotateAngle);
            return item.mHelpBoxRect.contains(mPoint.x, mPoint.y);
        } else {
            RectUtil.rotatePoint(mPoint, item.helpBox.centerX(), item.helpBox.centerY(), -item.rotateAngle);
            return item.helpBox.contains(mPoint.x, mPoint.y);
        }
    }


    //////////////getter/////////////


    public LinkedHashMap<Integer, TextAndStickerItem> getBank() {
        // Returns the map itself, so changes the caller makes show up in the next draw.
        return bank;
    }

    public void clear() {
        // currentItem and imageCount are left as they are, so keys keep counting up from the last
        // value.
        bank.clear();
        invalidate();
    }

    public void setTextColor(final int newColor) {
        // Each style setter below does nothing unless the selected item is a text item, then
        // redraws.
        if (currentItem == null) {
            return;
        }

        if (currentItem.getObjType() != 2) {
            return;
        }
        currentItem.setTextColor(newColor);
        invalidate();
    }

    public void setTextStrokeWidth(int progress) {
        if (currentItem == null) {
            return;
        }

        if (currentItem.getObjType() != 2) {
            return;
        }
        currentItem.setStrokeWidth(progress);
        invalidate();
    }

    public void setTxtStrokeColor(int strokeColor) {
        // Same rule as the other setters, but prints a message when there is no selected text
        // item.
        if (currentItem != null && currentItem.getObjType() == 2) {
            currentItem.setTxtStrokeColor(strokeColor);
            invalidate();
        } else System.out.println("current item null...........");
    }

    public void setTextFont(int fontPosition, Typeface fontNameTypeFace) {

        if (currentItem == null) {
            return;
        }

        if (currentItem.getObjType() != 2) {
            return;
        }

        currentItem.setTextTypeface(fontPosition, fontNameTypeFace);

        invalidate();
    }


    //////////////////operation callback////////////////
    public interface EditTextObjectListener {
        /**
         * Called when a text item's edit box is tapped, after it becomes the selection.
         */
        void onEdit(TextAndStickerItem textItem);

        /**
         * Called before the item is removed from the bank.
         */
        void onDelete(TextAndStickerItem textItem);
        /**
         * Called with true when a non-text item is grabbed or a tap on empty space drops the
         * selection.
         */
        void hideTextEditor(boolean status);
    }

    /**
     * May be null; every call site checks it before use.
     */
    private EditTextObjectListener editTextObjectListener;

    public void setEditTextObjectListener(EditTextObjectListener listener) {
        editTextObjectListener = listener;
    }


}
