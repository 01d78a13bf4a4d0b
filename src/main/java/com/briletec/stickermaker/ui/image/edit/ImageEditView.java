/*
 * Shows an image fitted and centred in the view and lets the user trace a free-cut outline or
 * erase parts of it by finger, with undo and redo. A source bitmap is trimmed and fitted
 * asynchronously through Glide. When it arrives, an opaque white mask the size of the view is made
 * and a first snapshot is pushed. Touches add outline points or extend an erase path. onDraw draws
 * the image and the outline, clears the path into the mask and combines the mask with DST_IN.
 * Snapshots of the shared state object and the mask pixels move between two deques, and the
 * listener must be set before the first draw with an image.
 */
package com.briletec.stickermaker.ui.image.edit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.briletec.stickermaker.R;
import com.briletec.stickermaker.util.DialogProgressIndicator;
import com.briletec.stickermaker.util.ImageTrans;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps one EditStateObj as the live state. Each user change goes into that object or into the
 * mask bitmap, and undo, redo and cropping read them back from there.
 */
public class ImageEditView extends View {
    public static final int ACTION_FREE_CUT = 1;
    public static final int ACTION_ERASE = 2;
    public static final int ACTION_CROP = 3;
    public static final int ACTION_ZOOM = 4;
    /**
     * Passed only to init by the two constructors, where it makes free cut the starting action.
     */
    public static final int ACTION_INIT = 13;
    /**
     * Stroke size...
     */
    public static final int INIT_STROKE_SIZE = 5;
    /**
     * Canvas width
     */
    private int canvasWidth;
    /**
     * Canvas height
     */
    private int canvasHeight;
    Context mContext;

    /**
     * Constructor used when the view is inflated from a layout. Like the code-only constructor, it
     * runs init with ACTION_INIT.
     */
    public ImageEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(mContext, ACTION_INIT);
    }
    /**
     * CanvasView listener
     */
    private CheckPointOnTheCanvas pointOnTheCanvasListener;


    public void refresh() {
        invalidate();
    }
    /**
     * Gets the centring offset added by postTranslate on each successful fit in resizeBitmap, so
     * repeated fits add up rather than replace one another.
     */
    Matrix matrix = new Matrix();

    public ImageEditView(Context context) {
        super(context);
        mContext = context;
        init(mContext, ACTION_INIT);
    }


    public void init(Context context, int caller_mode) {
        // A software layer gives the view its own offscreen buffer, so the CLEAR and DST_IN modes
        // used in onDraw combine with this view's pixels and not with what lies behind it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        eraseActWorkingPath = new Path();
        workingEditStateObj = new EditStateObj();
        setFocusable(true);
        setFocusableInTouchMode(true);
        Paint polygonOutLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        polygonOutLine.setStyle(Paint.Style.STROKE);
        polygonOutLine.setStrokeJoin(Paint.Join.ROUND);
        polygonOutLine.setStrokeMiter(0);
        polygonOutLine.setStrokeWidth(INIT_STROKE_SIZE);
        polygonOutLine.setColor(Color.BLACK);


        // In crop mode the outline paint itself clears pixels instead of drawing black. In init
        // mode free cut is selected, and for any other mode editAction is left unchanged.
        if (caller_mode == ACTION_CROP) {
            polygonOutLine.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (caller_mode == ACTION_INIT) {
            editAction = ACTION_FREE_CUT;
        }
        // Each init starts a fresh, empty point list paired with the outline paint. onDraw,
        // onTouchEvent and cropping all read this pair through workingEditStateObj.
        ArrayList<Point> points = new ArrayList<>();
        workingEditStateObj.setFreeCutObj(new Pair<>(points, polygonOutLine));
        erasePaint = getErasePaint();
        // Draws the erase path into the mask. CLEAR makes the stroked pixels fully transparent,
        // whatever colour the paint has.
        eraser = new Paint();
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setAntiAlias(true);
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeJoin(Paint.Join.ROUND);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStrokeWidth(INIT_STROKE_SIZE);
        // DST_IN keeps what is already on the view canvas only where the mask has alpha, so
        // cleared mask pixels hide the image below them.
        mBitmapPaint = new Paint();
        mBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mBitmapPaint.setAntiAlias(true);
        /**
         * Touch pointer object.
         */
        mMaskPaint = new Paint();
        mMaskPaint.setAntiAlias(true);
        // Starts with the edit icon. setTouchPoint swaps it for a scaled erase icon when erase
        // mode is chosen.
        touchPointer = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_edit);
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Fifty density-independent pixels as screen pixels, for example 150 at a density of 3.
        // Touch positions are raised by this much so the pointer icon sits above the finger.
        TOUCH_POINTER_DISTANCE = (int) (50 * scale);
    }


    public int getEditAction() {
        return editAction;
    }


    /**
     * Updates the pointer icon for the new action but does not redraw; setAction does the reverse.
     */
    public void setEditAction(int editAction) {
        this.editAction = editAction;
        setTouchPoint(strokeWidth, editAction);
    }
    boolean isZooming = false;
    boolean isMovingToNextEditAction = false;
    int strokeWidth = INIT_STROKE_SIZE;


    /**
     * Applies the width to both erase paints and rescales the erase icon. Mask pixels already
     * cleared stay cleared; only strokes drawn later use the new width.
     */
    public void setEraseStrokeWidth(int strokeWidth) {
        if(erasePaint!=null) {
            this.strokeWidth = strokeWidth;
            setTouchPoint(strokeWidth, getEditAction());
            erasePaint.setStrokeWidth(strokeWidth);
            eraser.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * Builds a round-capped CLEAR stroke paint. Its width stays at the Paint default until
     * setEraseStrokeWidth sets it.
     */
    private Paint getErasePaint() {
        Paint eraserPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        //Set the eraser's attributes
        eraserPainter.setDither(true);
        eraserPainter.setColor(Color.TRANSPARENT);
        eraserPainter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPainter.setStyle(Paint.Style.STROKE);
        eraserPainter.setStrokeJoin(Paint.Join.ROUND);
        eraserPainter.setStrokeMiter(0);
        eraserPainter.setStrokeCap(Paint.Cap.ROUND);
        return eraserPainter;
    }

    /**
     * Set received canvas listener.
     *
     * @param pointOnTheCanvasListener listener
     */
    public void setPointOnTheCanvasListener(CheckPointOnTheCanvas pointOnTheCanvasListener) {
        this.pointOnTheCanvasListener = pointOnTheCanvasListener;

    }

    /**
     * Set the main canvas editing action (free cut, erase, etc)
     *
     * @param action action code
     */
    public void setAction(int action) {
        // Changes the action and redraws, but keeps the current pointer icon.
        this.editAction = action;
        invalidate();
    }


    /**
     * Divides the outline width and dash lengths by the zoom value. At a zoom of 2 the width
     * becomes 2.5 and the dash pattern 5 on, 10 off.
     */
    public void setZoomSize(float stroke) {
        this.zoomSize = stroke;
        workingEditStateObj.getFreeCutObj().second.setStrokeWidth((float) INIT_STROKE_SIZE / stroke);
        workingEditStateObj.getFreeCutObj().second.setPathEffect(new DashPathEffect(new float[]{10 / stroke, 20 / stroke}, 0));
        invalidate();
    }

    /**
     * Main Canvas Paint object.
     */
    Paint erasePaint;
    /**
     * Paint that masks the image with the erase bitmap.
     */
    private Paint mBitmapPaint;

    private Paint mMaskPaint;
    private Paint eraser;
    /**
     * Null until the first fit in resizeBitmap completes. onDraw draws nothing while it is null,
     * and onSizeChanged only starts a fit while it is null.
     */
    Bitmap workingBitmap;
    /**
     * Current state: free-cut points and outline paint, an optional replacement bitmap, mask
     * pixels and the new-erase-path flag. Undo and redo replace this reference with stored copies.
     */
    public EditStateObj workingEditStateObj;
    /**
     * Draw gesture eraser touch point.
     */
    private PointF drawingTouchPoint;
    /**
     * Flag to determine if action is being done via multi screen touch
     */
    boolean isMultiTouch = false;

    /**
     * Mask bitmap made by setFilteredBitmap, sized to the view and drawn through newCanvas. It is
     * null until the first fit completes.
     */
    private Bitmap erasePathDrawingBitmap;
    Canvas newCanvas;

    /**
     * Every source is recorded, but resetSrcImg returns to the first one. If the view has no size
     * yet, resizeBitmap returns early and onSizeChanged fits the image later.
     */
    public void setSrcBitmap(Bitmap bitmap) {
        originalBitmap.add(bitmap);
        this.bitmap = bitmap;
        resizeBitmap(getWidth(), getHeight());
    }

    /**
     * Base image. It is replaced first by its trimmed copy and then by the fitted copy from Glide.
     */
    Bitmap bitmap;


    /**
     * Centers the touch pointer and fits the bitmap to the new size.
     */
    @Override
    protected void onSizeChanged(int newWidth, int newHeight,
                                 int oldWidth, int oldHeight) {

        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // The touch pointer starts at the view center, using integer halves. The image is fitted
        // once; a later size (a keyboard, say) keeps the fitted image and its mask.
        drawingTouchPoint = new PointF(newWidth / 2, newHeight / 2);
        if (newWidth > 0 && newHeight > 0 && workingBitmap == null) {
            resizeBitmap(newWidth, newHeight);
        }

    }

    private ScaleGestureDetector mScaleDetector;
    private float mScaleFactor = 1.f;
    private float zoomSize = 1.f;
    Path eraseActWorkingPath;
    float eraseActWorkingX, eraseActWorkingY;
    Bitmap touchPointer;
    private static final float TOUCH_TOLERANCE = 4;
    private int editAction; //actions are 1, 2, 3, 4 respectively for FREE_CUT, ERASE, CROP, ZOOM
    Canvas canvas;
    /**
     * Picks the touch pointer icon for the action.
     */
    public void setTouchPoint(int size, int action) {
        // The erase icon is square and 5 pixels wider than the stroke, for example 25 by 25 for a
        // width of 20. The edit icon keeps its resource size.
        if (action == ACTION_ERASE) {
            touchPointer = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_erase);
            touchPointer = Bitmap.createScaledBitmap(touchPointer, size + 5, size + 5, false);
        } else {
            touchPointer = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_edit);
        }
    }

    @Override
    public void onDraw(Canvas ca) {
        super.onDraw(ca);
        canvas = ca;
        // Stays blank until a fit has set workingBitmap. After that, a bitmap held by the state
        // object, set by cropping or setWorkingBitmap, wins over the base image.
        if (workingBitmap == null) {
            return;
        } else {
            if (workingEditStateObj.getBitmap() != null) {
                workingBitmap = workingEditStateObj.getBitmap();
            } else {
                workingBitmap = bitmap;
            }

        }
        // The offset is a whole number because the division is done in int before widening. A
        // 1080-wide view and a 1001-wide image give 79 / 2 = 39.
        float xPos = (getWidth() - workingBitmap.getWidth()) / 2;
        float yPos = (getHeight() - workingBitmap.getHeight()) / 2;
        // Starts each frame fully transparent so nothing from the previous frame shows through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(workingBitmap, xPos, yPos, null);

        canvas.save();
        /**
         * Free Cut code.
         */
        Path selectionPath = new Path();
        Paint paint = workingEditStateObj.getFreeCutObj().second;
        java.util.List<Point> polyPoints = workingEditStateObj.getFreeCutObj().first;
         /* Allows to draw polygon line for current touch coordinates.*/
        boolean first = true;
        // Points are used in steps of two. The first starts the path, each later even-index point
        // becomes a control point with the next point as its end, and a last unpaired point is
        // joined by a straight line. With p0 to p4 this gives moveTo p0, quadTo(p2, p3), lineTo
        // p4.
        for (int i = 0; i < polyPoints.size(); i += 2) {
            Point point = polyPoints.get(i);
            if (first) {
                first = false;
                selectionPath.moveTo(point.x, point.y);
            } else if (i < polyPoints.size() - 1) {
                Point next = polyPoints.get(i + 1);
                selectionPath.quadTo(point.x, point.y, next.x, next.y);
            } else {
                selectionPath.lineTo(point.x, point.y);
            }
        }
        // Uses the paint stored in the state pair, whose width and dashes setZoomSize may have
        // changed.
        canvas.drawPath(selectionPath, paint);
        canvas.restore();

        /**
         * Erase code.
         */
        canvas.save();
        // The mask is composited only in erase mode, or for one frame after
        // isMovingToNextEditAction is set; the flag is cleared here.
        if (editAction == ACTION_ERASE || isMovingToNextEditAction) {
          /*
          * Draw path in canvas.
          * */
            isMovingToNextEditAction = false;
            xPos = (getWidth() - erasePathDrawingBitmap.getWidth()) / 2;
            yPos = (getHeight() - erasePathDrawingBitmap.getHeight()) / 2;
            // The whole working path is redrawn into the mask on every frame. Clearing pixels
            // again has no further effect, so the mask shows the stroke up to its latest point.
            newCanvas.drawPath(eraseActWorkingPath, eraser);
            // Composited after the outline, so erased areas hide the outline as well as the image.
            canvas.drawBitmap(erasePathDrawingBitmap, xPos, yPos, mBitmapPaint);
        }
        // A set hideTouchPointer skips the icon for this one frame and is reset.
        if (drawingTouchPoint == null || hideTouchPointer) {
            hideTouchPointer = false;
        } else {
            canvas.drawBitmap(touchPointer, drawingTouchPoint.x - touchPointer.getWidth() / 2,
                    drawingTouchPoint.y - touchPointer.getHeight() / 2,
                    mMaskPaint);
        }
        // Reports on every drawn frame whether any free-cut points exist.
        pointOnTheCanvasListener.changes(!polyPoints.isEmpty());
        canvas.restore();

    }


    /**
     * Static, so it is shared by all instances and set again by each init.
     */
    private static int TOUCH_POINTER_DISTANCE;
    private static final float COLOR_TOLERANCE = 20;
    private static final int MAX_UNDO_STATES = 10;

    /**
     * Erase and  free cut action undo functionality.
     */
    public void undo() {
        // Takes the newest snapshot. If it equals the live state and another exists, it takes the
        // one below instead, so an undo does not land on the state already shown.
        if (!undoStateObjs.isEmpty()) {
            EditStateObj obj = undoStateObjs.pop();
            if (obj.equals(this.workingEditStateObj) && !undoStateObjs.isEmpty()) {
                obj = undoStateObjs.pop();
            }
            // The state being left goes to redo so redo can bring it back.
            redoStateObjs.push(this.workingEditStateObj);
            this.workingEditStateObj = obj;
            // Restores the mask from the snapshot's pixel array. setPixels reads width times
            // height ints from it.
            if (bitmap != null && obj.getPix() != null) {
                if (this.workingEditStateObj.getPix().length > 0) {
                    erasePathDrawingBitmap.setPixels(this.workingEditStateObj.getPix(), 0, erasePathDrawingBitmap.getWidth(), 0, 0, erasePathDrawingBitmap.getWidth(), erasePathDrawingBitmap.getHeight());
                }
            }
        } else {
            // With no snapshots left, the mask is reset to white and any free-cut points are moved
            // to a redo copy and cleared. If there are no points but an erase path is pending, a
            // copy is pushed to redo.
            setFilteredBitmap();
            if (this.workingEditStateObj != null && this.workingEditStateObj.getFreeCutObj().first != null && !this.workingEditStateObj.getFreeCutObj().first.isEmpty()) {
                EditStateObj obj = new EditStateObj(this.workingEditStateObj);
                redoStateObjs.push(obj);
                this.workingEditStateObj.getFreeCutObj().first.clear();
            } else if (this.workingEditStateObj != null && this.workingEditStateObj.isNewErasePath) {
                EditStateObj obj = new EditStateObj(this.workingEditStateObj);
                redoStateObjs.push(obj);
            }
        }
        invalidate();
    }

    public void redo() {
        // Does nothing when redo is empty. Otherwise it mirrors undo: the live state goes to undo
        // and the popped one becomes live.
        if (!(redoStateObjs.size() > 0)) {
            return;
        } else {
            EditStateObj redoObj = redoStateObjs.pop();
            undoStateObjs.push(workingEditStateObj);
            workingEditStateObj = redoObj;
            // Mask pixels are restored only when the snapshot carries them and a base image
            // exists.
            if (bitmap != null && redoObj.getPix() != null) {
                if (workingEditStateObj.getPix().length > 0) {
                    erasePathDrawingBitmap.setPixels(workingEditStateObj.getPix(), 0, erasePathDrawingBitmap.getWidth(), 0, 0, erasePathDrawingBitmap.getWidth(), erasePathDrawingBitmap.getHeight());
                }
            }
        }

        invalidate();
    }

    boolean hideTouchPointer = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Tracks whether a second finger is down. Single-finger strokes are only recorded while
        // isMultiTouch is false.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isMultiTouch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isMultiTouch = true;

                break;
            case MotionEvent.ACTION_MOVE:
                // Any move stops parent views, such as a scroll container, from taking over the
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isMultiTouch = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                isMultiTouch = false;
                break;
            default:
                break;
        }

        float touchX = event.getX();
        float touchY = event.getY();
        if (editAction == ACTION_ERASE || editAction == ACTION_FREE_CUT) {
            // Free cut and erase both record the raised point, so the path follows the pointer
            // icon and not the finger.
            touchY = touchY - TOUCH_POINTER_DISTANCE;
            drawingTouchPoint.x = touchX;
            drawingTouchPoint.y = touchY;
        }

        // Each single-finger move appends one point. The up event stores a copy of the state on
        // the undo stack, with its action set.
        if (editAction == ACTION_FREE_CUT && this.bitmap != null) {
            if (!isMultiTouch) {
                getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    Point point = new Point();
                    point.x = touchX;
                    point.y = touchY;
                    workingEditStateObj.getFreeCutObj().first.add(point);
                    invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    workingEditStateObj.setCurrentAction(editAction);
                    EditStateObj obj = new EditStateObj(workingEditStateObj);
                    undoStateObjs.push(obj);
                }
            } else {
                // With two fingers the parent may intercept again, and no point is recorded.
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else if (editAction == ACTION_ERASE && this.bitmap != null) {
            if (!isMultiTouch) {
                getParent().requestDisallowInterceptTouchEvent(true);
                // A down event starts a new subpath and remembers its point for the next segment.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    eraseActWorkingX = touchX;
                    eraseActWorkingY = touchY;
                    eraseActWorkingPath.moveTo(touchX, touchY);

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Each move adds a quadratic segment whose control point is the previous touch
                    // point, then redraws so onDraw clears the new stroke into the mask.
                    eraseActWorkingPath.quadTo(eraseActWorkingX, eraseActWorkingY, touchX, touchY);
                    eraseActWorkingX = touchX;
                    eraseActWorkingY = touchY;
                    invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On lift the stroke is snapshotted. The path is then emptied, while pixels
                    // already cleared into the mask stay cleared.
                    eraseActWorkingPath.lineTo(eraseActWorkingX, eraseActWorkingY);
                    addToUndoList();
                    invalidate();
                    eraseActWorkingPath.reset();
                }
            } else {
                getParent().requestDisallowInterceptTouchEvent(false);
            }

        }
        return true;
    }

    /**
     * Marks the state as holding a new erase path, saves the whole mask as pixels on both the live
     * state and its copy, and pushes the copy.
     */
    private void addToUndoList() {
        workingEditStateObj.setCurrentAction(editAction);
        workingEditStateObj.setNewErasePath(true);
        // One int per mask pixel. A 1080x1920 view gives 2,073,600 ints, about 8 MB for every
        // erase snapshot kept on the undo stack, so only the newest MAX_UNDO_STATES are kept.
        while (undoStateObjs.size() >= MAX_UNDO_STATES) {
            // push adds at the head, so removeLast drops the oldest snapshots.
            undoStateObjs.removeLast();
        }
        int[] pix = new int[erasePathDrawingBitmap.getWidth() * erasePathDrawingBitmap.getHeight()];
        erasePathDrawingBitmap.getPixels(pix, 0, erasePathDrawingBitmap.getWidth(), 0, 0, erasePathDrawingBitmap.getWidth(), erasePathDrawingBitmap.getHeight());
        workingEditStateObj.setPix(pix);
        EditStateObj obj = new EditStateObj(workingEditStateObj);
        obj.setePath(eraseActWorkingPath);
        obj.setPix(pix);
        undoStateObjs.push(obj);


    }


    /**
     * Returns null unless an erase path was recorded since the last clearCanvas. Otherwise it
     * renders vs into a bitmap the size of this view, trims it with ImageTrans and clears the
     * free-cut points and the erase flag.
     */
    public Bitmap eraseImageScreenShot(View vs) {
        System.out.println("erasing the image..........");
        if (workingEditStateObj.isNewErasePath) {
            // When vs draws this view, the synchronous vs.draw below runs onDraw with this flag
            // still set, so the capture has no pointer icon.
            hideTouchPointer = true;
            invalidate();
            System.out.println("erasing............." + workingEditStateObj.isNewErasePath);
            // Emptied first so the draw into the capture adds no further stroke to the mask.
            eraseActWorkingPath.reset();
            Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            vs.draw(c);
            b = ImageTrans.Companion.trim(b, 0);
            clearCanvas();
            return b;
        } else {

            return null;
        }

    }

    public void viewInvalidate() {
        invalidate();
    }

    /**
     * Pushes a copy of obj. If copying throws and obj holds a bitmap, the oldest entry, which
     * descendingIterator reaches first, is removed and the push is tried again, with at most five
     * removals counted.
     */
    private void pushToStack(EditStateObj obj, ArrayDeque<EditStateObj> stack) {
        boolean canWeStackIt = false;
        int counter = 0;

        while (!canWeStackIt && counter <5) {
            try {
                stack.push(new EditStateObj(obj));
                canWeStackIt = true;
            }
            catch (Exception e){
                Iterator<EditStateObj> stray = stack.descendingIterator();
                while(stray.hasNext()){
                    EditStateObj part = stray.next();
                    if (obj.getBitmap()!= null) {
                        counter++;
                        stack.remove(part);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns its argument at once. The fitted result arrives later in the Glide callback, which
     * resets the mask, stores the image on the live state, marks it applied and pushes a snapshot.
     */
    public Bitmap resizeBitmapAndAddToUndoList(Bitmap bitmap) {
        DialogProgressIndicator dialogProgressIndicator = new DialogProgressIndicator(getContext(), false);
        Dialog progressDialog = dialogProgressIndicator.getDialog();
        progressDialog.show();

        Glide.with(getContext())
                .load(bitmap)
                .override(getWidth(),getHeight())
                .fitCenter()
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        System.out.println("Bitmap Size......"+ BitmapUtility.byteSizeOfBitmap(bitmap)/1024);
                        setFilteredBitmap();
                        workingEditStateObj.setBitmap(BitmapUtility.drawableToBitmap(resource));
                        workingEditStateObj.setActionApplyState(true);
                        pushToStack(workingEditStateObj, undoStateObjs);
                        viewInvalidate();
                        progressDialog.dismiss();

                    }
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // On a failed load the unfitted bitmap is stored and snapshotted instead.
                        workingEditStateObj.setBitmap(bitmap);
                        workingEditStateObj.setActionApplyState(true);
                        pushToStack(workingEditStateObj, undoStateObjs);
                        viewInvalidate();
                        progressDialog.dismiss();
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {


                    }
                });
        return bitmap;

    }

    /**
     * Returns without work until the view has a size and a base image exists. Otherwise it trims
     * the image and fits it asynchronously to the view.
     */
    private void resizeBitmap(int width, int height) {
        System.out.println("ImageEditView.resizeBitmap......................");
        if (!(width > 0) || !(height > 0) || bitmap == null) {
            return;
        }
        bitmap = ImageTrans.Companion.trim(this.bitmap, 0);
        DialogProgressIndicator dialogProgressIndicator = new DialogProgressIndicator(getContext(), false);
        Dialog progressDialog = dialogProgressIndicator.getDialog();
        progressDialog.show();
        // override with the view size plus fitCenter scales the image to fit inside the view while
        // keeping its aspect ratio, so the result is never larger than the view.
        Glide.with(getContext())
                .load(bitmap)
                .override(getWidth(),getHeight())
                .fitCenter()
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        Bitmap bitmap1 = BitmapUtility.drawableToBitmap(resource);
                        bitmap = bitmap1;
                        workingBitmap = bitmap1;
                        float xPos = (getWidth() - bitmap1.getWidth()) / 2;
                        float yPos = (getHeight() - bitmap1.getHeight()) / 2;
                        // The same centring offset onDraw computes, added to matrix.
                        matrix.postTranslate(xPos, yPos);
                        // Order matters: the white mask must exist before addToUndoList reads its
                        // pixels, giving a first snapshot of an uncut image.
                        setFilteredBitmap();
                        addToUndoList();
                        viewInvalidate();
                        progressDialog.dismiss();

                    }
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // On failure workingBitmap keeps its old value, so a first fit that fails
                        // leaves the view blank.
                        super.onLoadFailed(errorDrawable);
                        viewInvalidate();
                        progressDialog.dismiss();
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }
    /**
     * Every bitmap given to setSrcBitmap in order. Only index 0 is read, by resetSrcImg.
     */
    private final ArrayList<Bitmap> originalBitmap = new ArrayList<>();

    /**
     * Replaces the mask with a new view-sized one filled opaque white. Under DST_IN, alpha 255
     * keeps every image pixel until strokes clear some.
     */
    private void setFilteredBitmap() {
        erasePathDrawingBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        newCanvas = new Canvas(erasePathDrawingBitmap);
        newCanvas.save();
        newCanvas.drawARGB(255, 255, 255, 255);
    }

    // Closes the free cut path and crops the image to it.
    public Bitmap freeCropImageApplyChanges(Float rotation) {
        // Returns null when no outline was traced. Otherwise it repeats the first point at the
        // end, for example turning 3 points into 4, so the crop path returns to its start.
        if (workingEditStateObj.getFreeCutObj().first == null || workingEditStateObj.getFreeCutObj().first.isEmpty()) {
            return null;
        }
        workingEditStateObj.getFreeCutObj().first.add(workingEditStateObj.getFreeCutObj().first.get(0));

        Bitmap bitmap = freeCropImageAction(rotation);
        return ImageTrans.Companion.trim(bitmap, 0);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    private Bitmap freeCropImageAction(Float rotation) {
        // Crops the state's bitmap if it has one, else the base image, drawing onto a blank
        // view-sized bitmap so path points and pixels share view coordinates.
        Bitmap selectImage = getWorkingImage();
        Bitmap workingImage = getDummyImage(selectImage);
        Canvas tempCanvas = new Canvas(workingImage);

        Paint selectionPaint = new Paint();
        workingImage.setHasAlpha(true);


        selectionPaint.setAntiAlias(true);

        Path fillTarget = new Path();

        /*Create the path from vertex point*/
        for (int i = 0; i < workingEditStateObj.getFreeCutObj().first.size(); i++) {
            // Joins the points with straight segments, including the repeated first point, and not
            // with the curves onDraw draws.
            fillTarget.lineTo(workingEditStateObj.getFreeCutObj().first.get(i).x, workingEditStateObj.getFreeCutObj().first.get(i).y);
        }

        int bitmapWidth = tempCanvas.getWidth();
        int bitmapHeight = tempCanvas.getHeight();
        // Centres the image in float, matching onDraw's placement to within half a pixel.
        float xPos = ((bitmapWidth - selectImage.getWidth()) * 0.5f);
        float yPos = ((bitmapHeight - selectImage.getHeight()) * 0.5f);
        if (rotation != null) {
            // Rotates about the centre before drawing, so the outline and the image turn together.
            tempCanvas.rotate(rotation, bitmapWidth / 2, bitmapHeight / 2);
        }

        // The default fill paint paints the enclosed area opaque; SRC_IN then keeps image pixels
        // only where that fill is.
        tempCanvas.drawPath(fillTarget, selectionPaint);
        /* Paint the image on canvas mode to  SRC_IN mode...*/
        selectionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        tempCanvas.drawBitmap(selectImage, xPos, yPos, selectionPaint);
        // Clears the outline points and the erase flag, so the traced outline is gone once the
        // crop is made.
        clearCanvas();

        return workingImage;
    }

    private Bitmap getDummyImage(Bitmap workingBitmap) {
        // Always a fresh, transparent ARGB_8888 bitmap the size of the view, whatever bitmap is
        // passed in.
        return Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Same choice as in onDraw: the state's bitmap first, then the base image.
     */
    private Bitmap getWorkingImage() {
        Bitmap returnBitmap;
        if (workingEditStateObj.getBitmap() != null) {
            returnBitmap = workingEditStateObj.getBitmap();
            System.out.println("getWorkingImage() have working bitmap");
        } else {
            returnBitmap = this.bitmap;
            System.out.println("getWorkingImage() don't have working bitmap");
        }
        return returnBitmap;
    }


    private void clearCanvas() {

        // Empties the point list in place, so the pair that onDraw reads stays the same object.
        workingEditStateObj.getFreeCutObj().first.clear();
        workingEditStateObj.setNewErasePath(false);
    }

    public void resetSrcImg() {
        // Requires at least one earlier setSrcBitmap. The first bitmap ever given is fitted to the
        // view again, as at opening.
        bitmap = originalBitmap.get(0);
        workingBitmap = bitmap;
        // Clearing the state's bitmap makes onDraw and cropping fall back to the refitted base
        // image.
        workingEditStateObj.setBitmap(null);
        resizeBitmap(getWidth(), getHeight());
        invalidate();
    }

    /**
     * Discards the traced outline without an undo snapshot, and only redraws if there was one.
     */
    public void sweepTheCanvas() {
        if (this.workingEditStateObj.getFreeCutObj().first != null && !this.workingEditStateObj.getFreeCutObj().first.isEmpty()) {
            this.workingEditStateObj.getFreeCutObj().first.clear();
            invalidate();
        }
    }

    public Bitmap getWorkingBitmap() {
        return workingBitmap;
    }

    /**
     * Fits the bitmap to the view asynchronously and shows it through the live state. Unlike
     * resizeBitmapAndAddToUndoList it pushes no snapshot and keeps the mask.
     */
    public void setWorkingBitmap(Bitmap bitmap) {
        if (workingEditStateObj != null) {
            DialogProgressIndicator dialogProgressIndicator = new DialogProgressIndicator(getContext(), false);
            Dialog progressDialog = dialogProgressIndicator.getDialog();
            progressDialog.show();
            Glide.with(getContext())
                    .load(bitmap)
                    .override(getWidth(), getHeight())
                    .fitCenter()
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            workingEditStateObj.setBitmap(BitmapUtility.drawableToBitmap(resource));
                            invalidate();
                            // Asks for a new layout pass after the image changes, in addition to
                            // the redraw.
                            requestLayout();
                            progressDialog.dismiss();

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }

    public boolean isZooming() {
        return isZooming;
    }

    public void setZooming(boolean zooming) {
        isZooming = zooming;
    }

    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Don't let the object get too small or too large.
            mScaleFactor *= detector.getScaleFactor();
            // Multiplies in the gesture's step and clamps the total to 0.1 to 5, so 4.0 times 1.5
            // gives 5, not 6.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));

            System.out.println("scale detector call............" + mScaleDetector);
            invalidate();
            return true;
        }
    }

    /**
     * Returns the live deque itself, so changes through it affect undo directly.
     */
    public ArrayDeque<EditStateObj> getUndoStateObjs() {
        return undoStateObjs;
    }

    public void setUndoStateObjs(ArrayDeque<EditStateObj> undoStateObjs) {
        this.undoStateObjs = undoStateObjs;
    }

    public ArrayDeque<EditStateObj> getRedoStateObjs() {
        return redoStateObjs;
    }

    public void setRedoStateObjs(ArrayDeque<EditStateObj> redoStateObjs) {
        this.redoStateObjs = redoStateObjs;
    }


    /**
     * push puts the newest snapshot at the head. Undo and redo both pop from there.
     */
    ArrayDeque<EditStateObj> undoStateObjs = new ArrayDeque<>();
    ArrayDeque<EditStateObj> redoStateObjs = new ArrayDeque<>();

    int DIST = 2;


    /**
     * Receives true from each drawn frame while free-cut points exist, and false otherwise.
     */
    public interface CheckPointOnTheCanvas {
        void changes(boolean drawReady);
    }


}
