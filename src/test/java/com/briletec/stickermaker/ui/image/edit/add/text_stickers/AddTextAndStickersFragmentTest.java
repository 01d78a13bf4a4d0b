/*
 * Robolectric tests, with native graphics, of the text-and-stickers screen of the image editor.
 * openScreen writes a 200×200 blue PNG, opens ImageEditorMainActivity on it, waits for the editor
 * image, presses the add-text button and waits until the nav host's primary fragment is
 * AddTextAndStickersFragment and its TextAndStickerView holds one item. The tests then change the
 * items in that view's bank through touch gestures, the sheet's inputs and the colour picker
 * dialog, aiming touches with item geometry such as position, help box and edit, rotate and delete
 * rectangles. screen and stickerView are set only in openScreen, so every helper relies on it
 * having run.
 */
package com.briletec.stickermaker.ui.image.edit.add.text_stickers;

import static com.briletec.stickermaker.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.briletec.stickermaker.R;
import com.briletec.stickermaker.ui.image.edit.ImageEditView;
import com.briletec.stickermaker.ui.image.edit.ImageEditorMainActivity;
import com.briletec.stickermaker.ui.image.edit.ImageEditorMainViewModel;
import com.briletec.stickermaker.util.AppConst;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTextAndStickersFragmentTest {
    /**
     * The colour pickColor produces by setting the red, green and blue seek bars to 0, 200 and 0.
     */
    private static final int GREEN = Color.rgb(0, 200, 0);
    private FragmentActivity activity;
    private NavHostFragment navHost;
    private Fragment screen;
    private TextAndStickerView stickerView;

    /** Opens the editor on a blue image and goes to this screen with its add-text button. */
    @Before
    public void openScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap source = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        File file = new File(context.getCacheDir(), "source.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, ImageEditorMainActivity.class)
                .putExtra(AppConst.STICKER_URI, Uri.fromFile(file).toString())
                .putExtra(AppConst.STICKER_PACK_IDENTIFIER, "pack1");
        activity = Robolectric.buildActivity(ImageEditorMainActivity.class, intent).setup().get();
        // The editor's own nav host; its child fragment manager tells which editor screen is
        // current.
        navHost = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.img_editor_nav_host_fragment);
        waitFor(this::editorImageShown);
        activity.findViewById(R.id.add_txt_btn).performClick();
        // The primary navigation fragment is the one for the current destination, so this waits
        // for the navigation to finish.
        waitFor(() -> navHost.getChildFragmentManager().getPrimaryNavigationFragment() instanceof AddTextAndStickersFragment);
        screen = navHost.getChildFragmentManager().getPrimaryNavigationFragment();
        stickerView = screen.requireView().findViewById(R.id.sticker_view);
        // the editor's image arrives as the first (image) item
        waitFor(() -> stickerView.getBank().size() == 1);
    }

    private boolean editorImageShown() {
        ImageEditView v = activity.findViewById(R.id.free_hand_img);
        // Draws only once laid out, because a zero-sized bitmap cannot be created; drawing lets
        // the edit view fill its working bitmap.
        if (v.getWidth() > 0) {
            v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        return v.getWorkingBitmap() != null;
    }

    private ImageEditorMainViewModel viewModel() {
        // Each call asks the activity's provider, which returns the same instance for that
        // activity every time.
        return new ViewModelProvider(activity).get(ImageEditorMainViewModel.class);
    }


    private <T extends android.view.View> T find(int id) {
        // The result type is inferred from the caller, so a wrong type shows up as a
        // ClassCastException at the call site.
        return screen.requireView().findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a frame (as the screen does) then sends a touch gesture through the points. */
    private void touch(float[]... points) {
        // Drawing first brings the item rectangles up to date before touches are checked against
        // them. Events go to the view in its own coordinates, one DOWN, then MOVEs, then UP, and
        // two equal points make a tap.
        stickerView.draw(new Canvas(Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            stickerView.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, points[i][0], points[i][1], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float[] at(RectF r) {
        // The centre of a rectangle, used to tap a handle squarely.
        return new float[]{r.centerX(), r.centerY()};
    }

    private TextAndStickerItem addText(String text) {
        click(R.id.add_txt_btn);
        ((EditText) find(R.id.text_input)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        TextAndStickerItem item = null;
        int texts = 0;
        // Counts the items of type 2, which this helper treats as text. It requires exactly one,
        // so a second call fails once a text item already exists.
        for (TextAndStickerItem i : stickerView.getBank().values()) {
            if (i.getObjType() == 2) {
                texts++;
                item = i;
            }
        }
        assertEquals(1, texts);
        assertEquals(text, item.displayTxt);
        return item;
    }

    private void pickColor(int buttonId) {
        click(buttonId);
        // The latest dialog must be the ColorPicker the button opened; any other dialog type fails
        // the cast.
        ColorPicker picker = (ColorPicker) ShadowDialog.getLatestDialog();
        ((SeekBar) picker.findViewById(R.id.red_seek_bar)).setProgress(0);
        ((SeekBar) picker.findViewById(R.id.green_seek_bar)).setProgress(200);
        ((SeekBar) picker.findViewById(R.id.blue_seek_bar)).setProgress(0);
        picker.findViewById(R.id.okColorButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textAttributesAreSetAndComeBackOnEdit() throws Exception {
        TextAndStickerItem item = addText("Hi");
        Spinner fonts = find(R.id.font_sipn);
        assertEquals(14, fonts.getCount());
        fonts.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        pickColor(R.id.text_color);
        SeekBar stroke = find(R.id.stroke_seek_bar);
        stroke.setProgress(60);
        // setProgress does not call the start or stop tracking callbacks, so the stop callback is
        // called here to apply the stroke width as a user's drag would.
        shadowOf(stroke).getOnSeekBarChangeListener().onStopTrackingTouch(stroke);
        TextObjectAttributes attrs = item.getTextObjectAttributes();
        assertEquals(1, attrs.getFontPlace());
        assertEquals(GREEN, attrs.getTextColor());
        assertEquals(60, attrs.getStrokeWidth());
        // The stroke colour is never picked in this test and stays red.
        assertEquals(Color.RED, attrs.getStrokeColor());

        // a tap on the image beside the text closes and resets the sheet
        touch(new float[]{item.layout_x - 90, item.layout_y + 90}, new float[]{item.layout_x - 90, item.layout_y + 90});
        assertEquals("", ((EditText) find(R.id.text_input)).getText().toString());
        assertEquals(0, stroke.getProgress());
        assertEquals(Color.BLACK, sheetTextColor());
        // The sheet reset leaves the font choice alone, so it is set to 0 here; a position of 1
        // after editing then shows the item's font came back.
        fonts.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // editing after "add text" edits the text and adds none
        click(R.id.add_txt_btn);
        // Tapping the item's edit rectangle loads it into the sheet. The bank keeps two items, the
        // image and the text.
        touch(at(item.detectEditRect), at(item.detectEditRect));
        assertEquals(2, stickerView.getBank().size());
        assertEquals("Hi", ((EditText) find(R.id.text_input)).getText().toString());
        assertEquals(1, fonts.getSelectedItemPosition());
        assertEquals(60, stroke.getProgress());
        assertEquals(GREEN, sheetTextColor());
        assertEquals(GREEN, item.getTextObjectAttributes().getTextColor());
    }

    private int sheetTextColor() {
        // The sheet shows the chosen colour as the button's colour filter; this fails if the
        // filter is not a PorterDuffColorFilter.
        return ((PorterDuffColorFilter) ((ImageView) find(R.id.text_color)).getColorFilter()).getColor();
    }

    @Test
    public void stickerCellAddsImageThatMovesTurnsAndDeletes() throws Exception {
        click(R.id.add_sticker_btn);
        RecyclerView grid = find(R.id.add_text_sticker_recycler);
        // The sticker grid offers nine cells.
        assertEquals(9, grid.getAdapter().getItemCount());
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> stickerView.getBank().size() == 2);
        // The new sticker is stored under key 2 in the bank.
        TextAndStickerItem sticker = stickerView.getBank().get(2);
        assertEquals(1, sticker.getObjType());
        float x = sticker.layout_x;
        float y = sticker.layout_y;
        // The last point repeats, so UP lands at the end; the item must move by exactly (30, 20).
        touch(new float[]{x, y}, new float[]{x + 15, y + 10}, new float[]{x + 30, y + 20}, new float[]{x + 30, y + 20});
        assertEquals(x + 30, sticker.layout_x, 0.01);
        assertEquals(y + 20, sticker.layout_y, 0.01);
        assertTrue(sticker.helpBox.contains(x + 30, y + 20));

        // the rotate handle dragged a quarter turn around the centre, 1.5 times as far out
        float[] handle = at(sticker.detectRotateRect);
        float width = sticker.helpBox.width();
        // The handle's offset (dx, dy) from the centre becomes 1.5·(−dy, dx), a quarter turn
        // scaled 1.5 times. For example, a handle 40 right and 30 below gives an offset of (−45,
        // 60). The box width may differ from 1.5 times by up to 20 px.
        float[] turned = {x + 30 - 1.5f * (handle[1] - y - 20), y + 20 + 1.5f * (handle[0] - x - 30)};
        touch(handle, turned, turned);
        assertEquals(90, sticker.rotateAngle, 1);
        assertEquals(width * 1.5f, sticker.helpBox.width(), 20);

        touch(at(sticker.detectDeleteRect), at(sticker.detectDeleteRect));
        // After the delete only the item that came from the editor image is left.
        assertEquals(1, stickerView.getBank().size());
        assertEquals(1, stickerView.getBank().values().iterator().next().getObjType());
    }

    @Test
    public void applyYesRendersTextIntoWorkingBitmap() throws Exception {
        TextAndStickerItem item = addText("Hi");
        pickColor(R.id.text_color);
        // A copy, so the box stays as it was while the view's own rectangle changes.
        RectF box = new RectF(item.mHelpBoxRect);
        Bitmap before = viewModel().getWorkingBitmap().getValue();

        click(R.id.action_apply_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the new bitmap and the return to the main editor screen are awaited, so the result
        // read next is the one rendered by apply.
        waitFor(() -> viewModel().getWorkingBitmap().getValue() != before
                && navHost.getNavController().getCurrentDestination().getId() == R.id.imageEditorMainFragment);
        Bitmap result = viewModel().getWorkingBitmap().getValue();
        int green = 0;
        int blue = 0;
        // Only exact colour matches are counted inside the text's box. Green pixels show the text
        // was drawn in, and blue pixels show the image around the text is still there.
        for (int px = (int) box.left; px < box.right; px++) {
            for (int py = (int) box.top; py < box.bottom; py++) {
                int c = result.getPixel(px, py);
                if (c == GREEN) green++;
                if (c == Color.BLUE) blue++;
            }
        }
        assertTrue("text pixels " + green, green > 30);
        assertTrue("image pixels " + blue, blue > 30);
    }
}
