/*
 * Drives the create-pack screen end to end inside MainActivity. A fake media-store provider and
 * registered input streams serve four real PNG images. The picker activity is built from the
 * intent that the fab starts, and its result is fed back to MainActivity. The tests then check the
 * sticker grid, the save checks with their toasts, the files and rows served by
 * StickerContentProvider, the delete and back dialogs, and editing a stored pack. setUp prepares
 * the images before each test, and start or openCreateScreen must run before any helper that reads
 * activity or nav.
 */
package com.briletec.stickermaker.ui.custom.pack;

import static com.briletec.stickermaker.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.briletec.stickermaker.MainActivity;
import com.briletec.stickermaker.R;
import com.briletec.stickermaker.ui.home.HomeViewModel;
import com.briletec.stickermaker.ui.sticker.model.Sticker;
import com.briletec.stickermaker.ui.sticker.model.StickerPack;
import com.briletec.stickermaker.ui.sticker.provider.StickerContentProvider;
import com.briletec.stickermaker.util.AppConst;
import com.briletec.stickermaker.util.FileUtils;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.sangcomz.fishbun.ui.picker.PickerActivity;

import androidx.lifecycle.ViewModelProvider;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateCustomPackFragmentTest {
    private static final Uri MEDIA = Uri.parse("content://media/external/images/media");
    private Application app;
    private MainActivity activity;
    private NavController nav;

    /** Plays the device's media store: four images, 1..4, of different sizes and colours. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Maps each id to media<id>.png in the cache folder, so setUp writes and openFile reads
         * the same file.
         */
        static File image(long id) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media" + id + ".png");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // Only the collection URI is answered; any other query gets null. The cursor has just
            // the _id column with ids 1 to 4 in order, so grid position 0 in pick() ends up as id
            // 1, as the first test asserts.
            if (!MEDIA.equals(uri)) return null;
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            for (long id = 1; id <= 4; id++) cursor.addRow(new Object[]{id});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The last path segment is the id, so .../media/3 opens media3.png read-only; a
            // segment that is not a number throws NumberFormatException.
            return ParcelFileDescriptor.open(image(Long.parseLong(uri.getLastPathSegment())), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int id = 1; id <= 4; id++) {
            // Images are 300, 400, 500 and 600 pixels wide, all 300 tall, each a solid colour. The
            // save test still expects each sticker at 512×512.
            Bitmap bitmap = Bitmap.createBitmap(200 + 100 * id, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[id - 1]);
            try (FileOutputStream out = new FileOutputStream(MediaStoreProvider.image(id))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (long id = 1; id <= 4; id++) {
            File image = MediaStoreProvider.image(id);
            // Each image URI also gets an input-stream supplier on the shadow resolver, so
            // openInputStream on that URI reads that image's file; openFile above serves callers
            // that ask for a descriptor.
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                    Uri.withAppendedPath(MEDIA, "" + id), () -> {
                        try {
                            return new FileInputStream(image);
                        } catch (java.io.FileNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                    });
        }
        // Storage permissions are granted up front, so no permission request interrupts the flows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        nav = ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
        // Waits until the nav host has reached home, so nothing is tapped before the first screen
        // exists.
        waitFor(() -> nav.getCurrentDestination().getId() == R.id.nav_home);
    }

    private void openCreateScreen() {
        start();
        activity.findViewById(R.id.fab).performClick();
        waitFor(() -> activity.findViewById(R.id.pack_name_txt) != null);
        assertEquals(3, (int) homeModel().getPackAction().getValue());
    }

    /** The packs' folder of the app the view models run in (their factory keeps the first test's app). */
    private String folders() {
        return FileUtils.stickerSaveLocation(homeModel().getApplication());
    }

    private HomeViewModel homeModel() {
        return new ViewModelProvider(activity).get(HomeViewModel.class);
    }

    /** Taps the fab and picks the media store images at the given grid positions. */
    private void pick(int... positions) {
        // On the create screen the same fab starts the picker for a result instead of changing
        // screens. The started intent is taken from the shadow, and the real picker is built from
        // it.
        activity.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickerActivity.class.getName(), started.intent.getComponent().getClassName());
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, started.intent).setup().get();
        GridView grid = picker.findViewById(android.R.id.list);
        // Runs queued main-thread work before the clicks, so the picker's grid has its children
        // laid out.
        idle();
        // Clicks child p at position p with id p, selecting the p-th image; a position beyond the
        // laid-out children would pass a null view.
        for (int p : positions) grid.performItemClick(grid.getChildAt(p), p, p);
        // The picker's confirm control carries android.R.id.button1; after it, the picker must
        // have finished with RESULT_OK.
        picker.findViewById(android.R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result to MainActivity as the system would, pairing it with the
        // original request intent so the request code matches.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.sticker_recycler);
    }

    private ArrayList<Sticker> cells() {
        // Reads the adapter's stickers field directly, the list the grid renders; the test shares
        // the adapter's package, which is how it can reach the field.
        return ((CreateCustomPackFragRecyclerAdapter) grid().getAdapter()).stickers;
    }

    private void fill(String name, String creator) {
        ((EditText) activity.findViewById(R.id.pack_name_txt)).setText(name);
        ((EditText) activity.findViewById(R.id.creator_txt)).setText(creator);
    }

    /**
     * Fires the save item through the bottom app bar's menu as a tap would, then runs whatever the
     * click queued.
     */
    private void save() {
        ((BottomAppBar) activity.findViewById(R.id.app_bar_bottom)).getMenu().performIdentifierAction(R.id.save_item, 0);
        idle();
    }

    /**
     * Clicks a button on the newest dialog; the tests pass the positive button for yes and the
     * negative button for no.
     */
    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Queries StickerContentProvider in-process; the tests use the paths metadata, metadata/<id>
     * and stickers/<id>.
     */
    private static Cursor query(String path) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://" + StickerContentProvider.AUTHORITY + "/" + path), null, null, null, null);
    }

    @Test
    public void pickedImagesBecomeCellsAndAFourthPickAppends() {
        openCreateScreen();
        assertEquals(0, grid().getAdapter().getItemCount());
        // The first pick of three is waited on until three rows are laid out. The fourth pick must
        // then append, giving ids 1 to 4 in order rather than replacing the first three.
        pick(0, 1, 2);
        waitFor(() -> grid().getChildCount() == 3);
        pick(3);
        assertEquals(4, cells().size());
        for (int i = 0; i < 4; i++) assertEquals(MEDIA + "/" + (i + 1), cells().get(i).getActualFileUri());
    }

    @Test
    public void savingChecksThePackThenWritesStoresAndOpensDetails() throws Exception {
        openCreateScreen();
        // The checks run in order. With two stickers and no name, the name toast comes first. With
        // a name but still two stickers, the count toast shows. A third pick lets the save go
        // through and open the details screen.
        pick(0, 1);
        save();
        assertEquals("Please add your pack name", ShadowToast.getTextOfLatestToast());
        fill("Cats", "Tom");
        save();
        assertEquals("Pack need to have at least 3 stickers", ShadowToast.getTextOfLatestToast());
        pick(2);
        save();
        waitFor(() -> nav.getCurrentDestination().getId() == R.id.fullDetailPackFragment);

        String id = homeModel().getSelectedStickerPack().getValue().getIdentifier();
        // The saved folder is the save location plus the new pack's identifier, taken from the
        // pack now selected in the home view model.
        File[] files = new File(folders() + id).listFiles();
        int webp = 0, png = 0;
        for (File file : files) {
            // inJustDecodeBounds reads only the header, giving width, height and MIME type without
            // decoding pixels.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            if (file.getName().endsWith(".webp") && o.outWidth == 512 && o.outHeight == 512 && "image/webp".equals(o.outMimeType)) webp++;
            if (file.getName().endsWith(".png") && o.outWidth == 96 && o.outHeight == 96 && "image/png".equals(o.outMimeType)) png++;
        }
        // Exactly three files must be 512×512 WebP and exactly one must be a 96×96 PNG; files that
        // match neither rule are not counted.
        assertEquals(3, webp);
        assertEquals(1, png);
        try (Cursor c = query("metadata")) {
            assertTrue(c.moveToFirst());
            assertEquals(id, c.getString(c.getColumnIndexOrThrow("sticker_pack_identifier")));
            assertEquals("Cats", c.getString(c.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("Tom", c.getString(c.getColumnIndexOrThrow("sticker_pack_publisher")));
            // The icon column holds a file name relative to the pack folder, and that file must
            // exist.
            assertTrue(new File(folders() + id, c.getString(c.getColumnIndexOrThrow("sticker_pack_icon"))).isFile());
        }
        try (Cursor c = query("stickers/" + id)) {
            // One row per sticker, with column 0 holding a file name in the pack folder.
            assertEquals(3, c.getCount());
            while (c.moveToNext()) assertTrue(new File(folders() + id, c.getString(0)).isFile());
        }
    }

    @Test
    public void deleteRemovesACellAndBackWithNoDropsUnsavedFiles() throws Exception {
        openCreateScreen();
        pick(0, 1, 2);
        waitFor(() -> grid().getChildCount() == 3);
        // Deletes cell 1 (id 2) after a yes; the former cell 2 (id 3) then sits at position 1.
        grid().getChildAt(1).findViewById(R.id.delete_btn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, cells().size());
        assertEquals(MEDIA + "/3", cells().get(1).getActualFileUri());

        // Plays the editor: it writes the edited sticker into the pack folder and reports it.
        grid().getChildAt(0).findViewById(R.id.action_btn).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        // The editor request carries the pack identifier, which names the folder the editor writes
        // to; mkdirs returning true shows the folder did not exist before.
        String id = editor.intent.getStringExtra(AppConst.STICKER_PACK_IDENTIFIER);
        File folder = new File(folders() + id);
        File edited = new File(folder, "edited.webp");
        assertTrue(folder.mkdirs() && edited.createNewFile());
        Intent result = new Intent().putExtra(AppConst.STICKER_NAME, "edited.webp").putExtra(AppConst.STICKER_SAVED_LOCATION, edited.getPath());
        // The result carries the sticker name and saved path; the fragment applies them to cell 0,
        // whose action button was tapped.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals("edited.webp", cells().get(0).getImageFileName());

        // Back with unsaved work shows a dialog; answering no must delete the edited file and the
        // whole pack folder, then return home.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(edited.exists());
        assertFalse(folder.exists());
        waitFor(() -> nav.getCurrentDestination().getId() == R.id.nav_home);
    }

    @Test
    public void editingAStoredPackFillsTheFieldsAndBumpsItsVersion() {
        ArrayList<Sticker> stickers = new ArrayList<>();
        // Three stickers pointing at media ids 1 to 3 form a stored pack inserted before launch,
        // so home lists exactly one row.
        for (int i = 0; i < 3; i++) stickers.add(new Sticker("s" + i + ".webp", new ArrayList<>(), MEDIA + "/" + (i + 1), true));
        StickerPack pack = new StickerPack("p1", "Dogs", "Ann", "tray.png", "", "", "", "", "3", false);
        pack.setStickers(stickers);
        Realm.getDefaultInstance().executeTransaction(realm -> realm.insertOrUpdate(pack));
        start();
        // grid() is null until home's recycler exists, hence the null check; the single child is
        // the stored pack.
        waitFor(() -> grid() != null && grid().getChildCount() == 1);
        // The row's edit button opens the create screen filled from the stored pack.
        grid().getChildAt(0).findViewById(R.id.edit_button_on_list).performClick();
        waitFor(() -> activity.findViewById(R.id.pack_name_txt) != null);
        assertEquals("Dogs", ((EditText) activity.findViewById(R.id.pack_name_txt)).getText().toString());
        assertEquals("Ann", ((EditText) activity.findViewById(R.id.creator_txt)).getText().toString());

        // Saved unchanged: the details screen opens with show_extra_msg set to edited_pack, and
        // the provider reports version "4" for the pack stored with "3".
        save();
        waitFor(() -> nav.getCurrentDestination().getId() == R.id.fullDetailPackFragment);
        assertEquals("edited_pack", nav.getCurrentBackStackEntry().getArguments().getString("show_extra_msg"));
        try (Cursor c = query("metadata/p1")) {
            assertTrue(c.moveToFirst());
            assertEquals("4", c.getString(c.getColumnIndexOrThrow("image_data_version")));
        }
    }
}
