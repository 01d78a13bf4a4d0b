/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, of the image editor
 * activity. openEditor writes a 300×200 red PNG to the cache, opens ImageEditorMainActivity on its
 * URI with a pack id, and waits until the edit view has a working bitmap and one undo state. The
 * helpers act like a user: stroke sends touch sequences and draws a frame after each event, click
 * and answer press views or dialog buttons and then drain the main looper, and frame forces a draw
 * before reading the working bitmap that the assertions inspect. The tests cover free cut with
 * sweep, undo, redo and reset, erasing with the undo limit, cropping, and saving a WebP result.
 */
package com.briletec.stickermaker.ui.image.edit;

import static com.briletec.stickermaker.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.briletec.stickermaker.R;
import com.briletec.stickermaker.util.AppConst;
import com.briletec.stickermaker.util.FileUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorMainActivityTest {
    /**
     * Passed to the editor and used again to build the folder the saved sticker is expected in.
     */
    private static final String PACK_ID = "pack1";
    private Activity activity;
    /**
     * Replaced after a crop, because the editor shows a new edit view when it returns from the
     * crop screen.
     */
    private ImageEditView editView;

    @Before
    public void openEditor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        File file = new File(context.getCacheDir(), "source.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, ImageEditorMainActivity.class)
                .putExtra(AppConst.STICKER_URI, Uri.fromFile(file).toString())
                .putExtra(AppConst.STICKER_PACK_IDENTIFIER, PACK_ID);
        activity = Robolectric.buildActivity(ImageEditorMainActivity.class, intent).setup().get();
        editView = activity.findViewById(R.id.free_hand_img);
        // One undo state is the state the editor starts with, before any edit.
        waitFor(() -> frame() != null && editView.getUndoStateObjs().size() == 1);
    }

    /** Draws one frame of the edit view, as the screen does, and returns the bitmap it shows. */
    private Bitmap frame() {
        // A view that has not been laid out has width 0, and a zero-sized bitmap cannot be
        // created, so nothing is drawn until layout is done. Drawing runs the view's own drawing
        // code, so whatever it updates while drawing is current before the working bitmap is read.
        if (editView.getWidth() > 0) {
            editView.draw(new Canvas(Bitmap.createBitmap(editView.getWidth(), editView.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        return editView.getWorkingBitmap();
    }


    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs the work posted to the main thread, such as dialogs and results from the click,
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerYes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** A finger stroke through the given view points; the pen draws 50 px above the finger. */
    private void stroke(View view, float[][] points) {
        // All events share one down time; event i is stamped t + i. The first event is DOWN, the
        // last is UP and the ones between are MOVE, so a two-point array is a plain tap.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Edit view strokes go to its parent with y raised by 50, so the pen lands on the
            // given point. For example, (100, 60) is sent as (100, 110).
            float lift = view == editView ? 50 : 0;
            View target = view == editView ? (View) editView.getParent() : view;
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, points[i][0], points[i][1] + lift, 0));
            frame();
        }
    }

    private static boolean clear(Bitmap b, int x, int y) {
        // A pixel counts as cut or erased only when it is fully transparent.
        return Color.alpha(b.getPixel(x, y)) == 0;
    }

    @Test
    public void freeCutUndoRedoResetAndSweep() throws Exception {
        Bitmap shown = frame();
        // The shown bitmap is centred in the view. For example, a 1000-px-wide view showing a
        // 900-px bitmap gives left = 50, which turns bitmap points into view points.
        int left = (editView.getWidth() - shown.getWidth()) / 2;
        int top = (editView.getHeight() - shown.getHeight()) / 2;
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // Corners at (10,10), (200,10) and (10,150) from the image's top-left make a right angle
        // at the top-left. The first and last points repeat, so DOWN and UP fall on the path's
        // ends.
        float[][] triangle = {{left + 10, top + 10}, {left + 10, top + 10}, {left + 200, top + 10},
                {left + 10, top + 150}, {left + 10, top + 150}};

        stroke(editView, triangle);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sweep_fab).getVisibility());
        // Sweep empties the free cut path that the first stroke drew; its button hides only after
        // the next frame.
        click(R.id.sweep_fab);
        assertTrue(editView.workingEditStateObj.getFreeCutObj().first.isEmpty());
        frame();
        assertEquals(View.GONE, activity.findViewById(R.id.sweep_fab).getVisibility());

        stroke(editView, triangle);
        click(R.id.action_apply_btn);
        // Applying the cut produces a new bitmap object, so reference inequality is the signal
        // that it is done.
        waitFor(() -> frame() != shown);
        Bitmap cut = frame();
        // The triangle's bounding box: its right-angle corner keeps the image, the far corner is cut away.
        assertEquals(Color.RED, cut.getPixel(cut.getWidth() / 5, cut.getHeight() / 5));
        assertTrue(clear(cut, cut.getWidth() - 3, cut.getHeight() - 3));

        click(R.id.reset_btn);
        // Fitted and centred as at opening, not drawn at the source's own size.
        waitFor(() -> frame().getWidth() == shown.getWidth() && frame().getHeight() == shown.getHeight());
        // After reset the corner that the cut removed is red again.
        assertEquals(Color.RED, frame().getPixel(shown.getWidth() - 3, shown.getHeight() - 3));
        // Undo order is first the cut, then the original. A second undo therefore restores red,
        // and redo brings the cut back.
        click(R.id.undo_card);
        assertTrue(clear(frame(), cut.getWidth() - 3, cut.getHeight() - 3));

        click(R.id.undo_card);
        assertEquals(Color.RED, frame().getPixel(shown.getWidth() - 3, shown.getHeight() - 3));
        click(R.id.redo_card);
        assertTrue(clear(frame(), cut.getWidth() - 3, cut.getHeight() - 3));
    }

    @Test
    public void eraseStrokeClearsPixelsAtEraseSize() throws Exception {
        Bitmap shown = frame();
        int left = (editView.getWidth() - shown.getWidth()) / 2;
        int top = (editView.getHeight() - shown.getHeight()) / 2;
        int x = left + shown.getWidth() / 2;
        click(R.id.erase_btn);
        // Forty points in a vertical line through the image centre, from 40 px above the image to
        // 40 px below it. The step is (height + 80) / 39, for example about 7.2 px for a
        // 200-px-high image.
        float[][] line = new float[40][];
        for (int i = 0; i < line.length; i++) {
            line[i] = new float[]{x, top - 40 + i * (shown.getHeight() + 80) / (line.length - 1f)};
        }
        stroke(editView, line);
        // a new size (a keyboard, say) keeps the stroke
        editView.layout(editView.getLeft(), editView.getTop(), editView.getRight(), editView.getBottom() - 40);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // "No" to the prompt of Text & stickers drops that move: the erase applied on the way to
        // Free cut keeps the editor open.
        click(R.id.add_txt_btn);
        // The negative answer leaves Text & stickers, and the erase must still be kept when Free
        // cut is confirmed next.
        answer(DialogInterface.BUTTON_NEGATIVE);
        click(R.id.free_cut_btn);
        answerYes();
        waitFor(() -> frame() != shown);
        // Confirming Free cut does not replace or close the edit view.
        assertEquals(editView, activity.findViewById(R.id.free_hand_img));
        Bitmap erased = frame();
        int middle = erased.getHeight() / 2;
        int cx = erased.getWidth() / 2;
        // The default erase size is 50 px: about 25 px on each side of the stroke are cleared.
        assertTrue(clear(erased, cx, middle));
        // At 18 px from the stroke the pixel lies inside the half-width of about 25 px; at 40 px
        // it lies outside and stays red.
        assertTrue(clear(erased, cx - 18, middle));
        assertTrue(clear(erased, cx + 18, middle));
        assertEquals(Color.RED, erased.getPixel(cx - 40, middle));
        assertEquals(Color.RED, erased.getPixel(cx + 40, middle));

        // only the newest ten states are kept for undo
        click(R.id.erase_btn);
        // Twelve short erase strokes on top of the earlier states exceed the limit, so the oldest
        // states are dropped.
        for (int i = 0; i < 12; i++) stroke(editView, new float[][]{{x, top}, {x, top + 5}, {x, top + 10}});
        assertEquals(10, editView.getUndoStateObjs().size());
    }

    @Test
    public void cropYesPutsCroppedImageBack() throws Exception {
        click(R.id.crop_btn);
        CropImageView cropView = activity.findViewById(R.id.crop_image_view);
        assertNotNull(cropView);
        // The cropped image is available only once the crop view is laid out and has its image.
        waitFor(() -> cropView.getWidth() > 0 && cropView.getCroppedImage() != null);
        int fullWidth = cropView.getCroppedImage().getWidth();
        // The image fills the crop view's width, so its left edge is the view's left edge.
        int y = cropView.getHeight() / 2;
        // Drags the left edge of the crop window from x = 2 to the middle of the view. The last
        // point repeats, so UP lands on the middle and about half the width is kept, which the
        // 40–60% bounds allow.
        stroke(cropView, new float[][]{{2, y}, {cropView.getWidth() / 4f, y}, {cropView.getWidth() / 2f, y},
                {cropView.getWidth() / 2f, y}});
        int croppedWidth = cropView.getCroppedImage().getWidth();
        assertTrue(croppedWidth < fullWidth * 0.6 && croppedWidth > fullWidth * 0.4);

        click(R.id.apply_fab);
        answerYes();
        waitFor(() -> activity.findViewById(R.id.free_hand_img) != null);
        // The crop screen returns to a new edit view, so the field is looked up again before frame
        // is used.
        editView = activity.findViewById(R.id.free_hand_img);
        // The cropped half of a 3:2 image is taller than wide.
        waitFor(() -> frame() != null && frame().getWidth() < frame().getHeight());
    }

    @Test
    public void saveYesWritesWebpAndReturnsResult() throws Exception {
        click(R.id.save_btn);
        answerYes();
        // The save result is set before the activity finishes, so waiting for finishing makes the
        // result code and intent readable.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String name = result.getStringExtra(AppConst.STICKER_NAME);
        File saved = new File(result.getStringExtra(AppConst.STICKER_SAVED_LOCATION));
        assertTrue(name.endsWith(".webp"));
        // The expected file is the pack id joined directly to the save location string, then the
        // returned name.
        assertEquals(new File(FileUtils.stickerSaveLocation(activity) + PACK_ID, name), saved);
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // A WebP file is a RIFF container whose bytes 8 to 11 read "WEBP".
        assertEquals("WEBP", new String(bytes, 8, 4, "US-ASCII"));
        Bitmap sticker = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The saved sticker is 512×512 whatever the 300×200 source size was.
        assertEquals(512, sticker.getWidth());
        assertEquals(512, sticker.getHeight());
    }
}
