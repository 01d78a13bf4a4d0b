/*
 * Checks the pack details screen inside MainActivity. A pack stored in Realm with three one-byte
 * sticker files is opened either through the home fragment's callback or by navigating with
 * arguments. The tests cover the sticker grid, the add intent sent from the fab, deleting the pack
 * after a confirmation, and the edited-pack and already-added messages. WhatsAppWhitelist answers
 * the added check once a package named com.whatsapp is installed.
 */
package com.briletec.stickermaker.ui.full.pack;

import static com.briletec.stickermaker.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.briletec.stickermaker.MainActivity;
import com.briletec.stickermaker.R;
import com.briletec.stickermaker.ui.home.HomeFragment;
import com.briletec.stickermaker.ui.home.HomeViewModel;
import com.briletec.stickermaker.ui.sticker.model.Sticker;
import com.briletec.stickermaker.ui.sticker.model.StickerPack;
import com.briletec.stickermaker.util.FileUtils;
import com.google.android.material.bottomappbar.BottomAppBar;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FullDetailPackFragmentTest {
    /**
     * The test's application, used for folder paths, strings and the package manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private NavHostFragment host;

    /** The factory keeps the first test's Application in a static; each test has its own. */
    @Before
    public void resetViewModelFactory() {
        // Clearing the static singleton by reflection makes the next lookup build a factory around
        // this test's Application.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
    }

    /** Stores a 3-sticker pack with its folder, as a save does. */
    private StickerPack storePack(String id, String name) throws Exception {
        // The folder is the save location with the identifier appended; mkdirs returning true also
        // shows it did not exist yet.
        File folder = new File(FileUtils.stickerSaveLocation(context) + id);
        assertTrue(folder.mkdirs());
        ArrayList<Sticker> stickers = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each sticker file holds a single byte, which is enough for existence checks and
            // deletion but is not a valid image.
            Files.write(new File(folder, "s" + i + ".webp").toPath(), new byte[]{1});
            stickers.add(new Sticker("s" + i + ".webp", new ArrayList<>(), "", true));
        }
        StickerPack pack = new StickerPack(id, name, "Tester", "tray.png", "", "", "", "", "1", false);
        pack.setStickers(stickers);
        Realm.getDefaultInstance().executeTransaction(realm -> realm.insertOrUpdate(pack));
        return pack;
    }

    /** Starts the app; the pack is opened from home as its row does (action 4), or with args. */
    private View openDetails(StickerPack pack, Bundle args) {
        // The controller is kept so a test can pause and resume the activity later.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // At start, the host's primary fragment is home, whose callback opens a pack the way its
        // row does.
        HomeFragment home = (HomeFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        if (args == null) {
            home.onAddButtonClicked(pack, 4);
        } else {
            // With arguments, the pack is put into the activity-scoped HomeViewModel by hand
            // before navigating, since the home callback is bypassed.
            new ViewModelProvider(activity).get(HomeViewModel.class).setSelectedStickerPack(pack);
            host.getNavController().navigate(R.id.action_nav_home_to_fullDetailPackFragment, args);
        }
        // Both conditions are awaited, so the fragment transaction has finished and requireView
        // below finds a created view.
        waitFor(() -> host.getNavController().getCurrentDestination().getId() == R.id.fullDetailPackFragment
                && host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof FullDetailPackFragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
    }


    @Test
    public void showsThePacksStickersAndAddsItToWhatsApp() throws Exception {
        StickerPack pack = storePack("packa", "Cats");
        View view = openDetails(pack, null);
        assertEquals("Cats", ((TextView) view.findViewById(R.id.details_pack_name)).getText().toString());
        RecyclerView grid = view.findViewById(R.id.details_sticker_recycler);
        // The grid must fill with the three stored stickers.
        waitFor(() -> grid.getChildCount() == 3);
        // Without show_extra_msg, the edited message stays hidden.
        assertEquals(View.GONE, view.findViewById(R.id.details_edited_msg).getVisibility());

        activity.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The fab starts WhatsApp's enable action for a result, carrying the pack identifier, this
        // app's provider authority and the pack name.
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.getAction());
        assertEquals("packa", intent.getStringExtra("sticker_pack_id"));
        assertEquals("com.briletec.stickermaker.stickercontentprovider", intent.getStringExtra("sticker_pack_authority"));
        assertEquals("Cats", intent.getStringExtra("sticker_pack_name"));
    }

    @Test
    public void deleteYesRemovesThePackAndHomeNoLongerListsIt() throws Exception {
        StickerPack pack = storePack("packa", "Cats");
        storePack("packb", "Dogs");
        openDetails(pack, null);
        // Fires the delete item through the bottom app bar's menu, then confirms with yes on the
        // dialog it opens.
        activity.<BottomAppBar>findViewById(R.id.app_bar_bottom)
                .getMenu().performIdentifierAction(R.id.delete_pack_item, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> host.getNavController().getCurrentDestination().getId() == R.id.nav_home);
        // Once back home, packa's row and folder are gone, and home's list must settle at one
        // item, packb.
        assertNull(Realm.getDefaultInstance().where(StickerPack.class).equalTo("identifier", "packa").findFirst());
        assertFalse(new File(FileUtils.stickerSaveLocation(context) + "packa").exists());
        RecyclerView list = activity.findViewById(R.id.sticker_recycler);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void editedPackMessageNoWhatsAppAndAlreadyAdded() throws Exception {
        StickerPack pack = storePack("packa", "Cats");
        Bundle args = new Bundle();
        args.putString("show_extra_msg", "edited_pack");
        View view = openDetails(pack, args);
        assertEquals(View.VISIBLE, view.findViewById(R.id.details_edited_msg).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.details_added_msg).getVisibility());

        // No app takes the add-pack intent.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With activity checks on, starting an intent that no installed app resolves fails, so the
        // fab shows the add-failed toast.
        activity.findViewById(R.id.fab).performClick();
        assertEquals(context.getString(R.string.details_add_failed), ShadowToast.getTextOfLatestToast());

        // WhatsApp installed, answering that the pack is added.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        // Installing a package named com.whatsapp and registering the provider under that
        // authority gives the screen's whitelist query an answer.
        shadowOf(context.getPackageManager()).installPackage(whatsApp);
        Robolectric.setupContentProvider(WhatsAppWhitelist.class, "com.whatsapp.provider.sticker_whitelist_check");
        // Pausing and resuming runs the screen's resume path again, after which the added message
        // must show.
        controller.pause().resume();
        assertEquals(View.VISIBLE, view.findViewById(R.id.details_added_msg).getVisibility());
    }

    /** Plays WhatsApp's whitelist provider: every pack of this app is added. */
    public static class WhatsAppWhitelist extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Returns one row in a result column: 1 when the authority query parameter equals this
            // app's provider authority, otherwise 0; any other parameter is ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            cursor.addRow(new Object[]{"com.briletec.stickermaker.stickercontentprovider"
                    .equals(uri.getQueryParameter("authority")) ? 1 : 0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }
}
