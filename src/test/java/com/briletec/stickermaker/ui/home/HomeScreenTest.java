/*
 * Robolectric tests of the home screen. Each test seeds Realm with packs through storePack,
 * launches MainActivity with startHome, and then checks the recycler rows, the navigation they
 * trigger, the intents the bottom bar menu sends and the added state of packs the whitelist
 * provider reports. The activity, nav and list fields are filled only by startHome and showHome,
 * so every other helper needs startHome to have run first. showHome fetches list again on each
 * return home, because the recycler view may be a new one after navigating away.
 */
package com.briletec.stickermaker.ui.home;

import static com.briletec.stickermaker.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.briletec.stickermaker.AboutUs;
import com.briletec.stickermaker.MainActivity;
import com.briletec.stickermaker.R;
import com.briletec.stickermaker.ui.full.pack.WhitelistCheck;
import com.briletec.stickermaker.ui.sticker.model.Sticker;
import com.briletec.stickermaker.ui.sticker.model.StickerPack;
import com.google.android.material.bottomappbar.BottomAppBar;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Application context whose package manager is shadowed; installApp and the whitelist checks
     * both go through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    /**
     * The controller of the main NavHostFragment; tests read its current destination to know which
     * screen is showing.
     */
    private NavController nav;
    /**
     * Reassigned on every showHome call, so row always searches the recycler of the home screen
     * currently shown.
     */
    private RecyclerView list;

    /** Plays WhatsApp's whitelist provider: pack "added" of this app is in WhatsApp. */
    public static class WhatsAppWhitelistProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            boolean added = "is_whitelisted".equals(uri.getLastPathSegment())
                    && "com.briletec.stickermaker.stickercontentprovider".equals(uri.getQueryParameter("authority"))
                    && "added".equals(uri.getQueryParameter("identifier"));
            cursor.addRow(new Object[]{added ? 1 : 0});
            return cursor;
        }

        /**
         * Returning true reports the provider as loaded; the remaining operations are no-ops.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a pack with three stickers and the publisher "Tester", which the list test reads
     * back. Tests call it before startHome so the packs exist when the home list first loads.
     */
    private void storePack(String id, String name) {
        ArrayList<Sticker> stickers = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            stickers.add(new Sticker("s" + i + ".webp", new ArrayList<>(), "", true));
        }
        StickerPack pack = new StickerPack(id, name, "Tester", "tray.png", "", "", "", "", "1", false);
        pack.setStickers(stickers);
        // Realm writes need a transaction; insertOrUpdate writes the pack inside the one
        // executeTransaction opens.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.insertOrUpdate(pack));
    }

    /**
     * Adds a package to the shadow package manager so lookups by that name find it. Both package
     * names are set, so code that reads applicationInfo also sees a complete entry.
     */
    private void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private void startHome(int rows) {
        // setup() takes the activity through create, start and resume, so the NavHostFragment
        // already exists on the next line.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        nav = ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
        showHome(rows);
    }

    private void showHome(int rows) {
        // The assignment inside the condition refreshes list on every poll. The wait ends only
        // when home is current, the recycler exists and it has exactly rows children; with rows 0
        // it ends once home shows an empty list.
        waitFor(() -> nav.getCurrentDestination().getId() == R.id.nav_home
                && (list = activity.findViewById(R.id.sticker_recycler)) != null && list.getChildCount() == rows);
    }

    /**
     * Matches the title text exactly and looks only at attached child views, so a row scrolled off
     * screen is not found and the test fails with an AssertionError.
     */
    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.sticker_pack_title)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }


    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void listsTheStoredPacksWithTheirPreviews() {
        storePack("p1", "Cats");
        storePack("p2", "Dogs");
        startHome(2);
        assertEquals("Tester", ((TextView) row("Dogs").findViewById(R.id.sticker_pack_publisher)).getText().toString());
        ViewGroup previews = row("Cats").findViewById(R.id.sticker_packs_list_item_image_list);
        // Each stored pack has three stickers, so the preview strip may show between one and three
        // of them.
        assertTrue(previews.getChildCount() >= 1 && previews.getChildCount() <= 3);
        assertEquals(View.GONE, activity.findViewById(R.id.list_empty_hint).getVisibility());
    }

    @Test
    public void showsTheHintWithNoPacks() {
        startHome(0);
        // The hint may become visible after the empty list is laid out, so the test waits for it
        // instead of asserting at once.
        waitFor(() -> activity.findViewById(R.id.list_empty_hint).getVisibility() == View.VISIBLE);
    }

    @Test
    public void rowTapAndAddOpenDetailsAndEditOpensTheEditor() {
        storePack("p1", "Cats");
        startHome(1);
        HomeViewModel model = new ViewModelProvider(activity).get(HomeViewModel.class);
        // Three parallel arrays, one column per control: the control to click, the pack action
        // code the view model must hold, and the destination expected. A control of 0 means the
        // row itself.
        int[] controls = {0, R.id.add_button_on_list, R.id.edit_button_on_list};
        int[] actions = {4, 4, 2};
        int[] screens = {R.id.fullDetailPackFragment, R.id.fullDetailPackFragment, R.id.createCustomPackFragment};
        for (int i = 0; i < controls.length; i++) {
            // Looked up again on each pass, because showHome may have replaced list with a new
            // recycler.
            View row = row("Cats");
            (controls[i] == 0 ? row : row.findViewById(controls[i])).performClick();
            assertEquals(actions[i], (int) model.getPackAction().getValue());
            assertEquals("p1", model.getSelectedStickerPack().getValue().getIdentifier());
            int screen = screens[i];
            waitFor(() -> nav.getCurrentDestination().getId() == screen);
            // The shared bar's back arrow goes home, where the bar has no navigation icon.
            BottomAppBar bar = activity.findViewById(R.id.app_bar_bottom);
            // Draining the main looper lets the bar update its navigation icon for the new
            // destination before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(bar.getNavigationIcon());
            for (int c = 0; c < bar.getChildCount(); c++) {
                // Clicks every ImageButton child of the bar, which includes its navigation button.
                if (bar.getChildAt(c) instanceof ImageButton) bar.getChildAt(c).performClick();
            }
            if (screen == R.id.createCustomPackFragment) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            // The editor screen shows a dialog on the way back, so that pass presses the dialog's
            // negative button before waiting to be home again with one row.
            showHome(1);
            assertNull(bar.getNavigationIcon());
        }
    }

    @Test
    public void menuSharesOpensLinksAndTheAboutPage() {
        startHome(0);
        BottomAppBar bar = activity.findViewById(R.id.app_bar_bottom);

        // getNextStartedActivity removes intents from a queue in start order, so each menu action
        // is checked right after it fires.
        bar.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent sits inside the chooser as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.briletec.stickermaker", share.getStringExtra(Intent.EXTRA_TEXT));

        bar.getMenu().performIdentifierAction(R.id.action_privacy_policy, 0);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://privacy-policy.example/sticker-maker-privacy-policy.html", privacy.getDataString());

        bar.getMenu().performIdentifierAction(R.id.stickerMarketFragment, 0);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=example+developer", market.getDataString());

        bar.getMenu().performIdentifierAction(R.id.aboutPageFragment, 0);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutUs.class.getName(), about.getComponent().getClassName());
        // The About activity is built from the captured intent, and the looper is drained so its
        // content is filled in before the view tree is searched.
        AboutUs aboutUs = Robolectric.buildActivity(AboutUs.class, about).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsText(aboutUs.findViewById(R.id.main_content), "App Version : 1.0.3"));
    }

    @Test
    public void packsWhatsAppHasShowTheAddedState() {
        // Registers the provider under the whitelist authority, so the queries WhitelistCheck
        // makes reach it.
        Robolectric.setupContentProvider(WhatsAppWhitelistProvider.class, "com.whatsapp.provider.sticker_whitelist_check");
        // Neither WhatsApp app installed: not added, whatever a provider would answer.
        assertFalse(WhitelistCheck.isWhitelisted(context, "added"));
        // Installed, but its provider gives nothing.
        installApp("com.whatsapp.w4b");
        assertFalse(WhitelistCheck.isWhitelisted(context, "added"));
        // The first app is removed so that only one of the two packages is installed for the next
        // check.
        shadowOf(context.getPackageManager()).deletePackage("com.whatsapp.w4b");
        installApp("com.whatsapp");
        assertTrue(WhitelistCheck.isWhitelisted(context, "added"));

        // The identifier "added" is the only one the provider reports as present, so Cats shows
        // the added marker and Dogs keeps its add button.
        storePack("added", "Cats");
        storePack("other", "Dogs");
        startHome(2);
        assertEquals(View.VISIBLE, row("Cats").findViewById(R.id.sticker_pack_added).getVisibility());
        assertEquals(View.GONE, row("Cats").findViewById(R.id.add_button_on_list).getVisibility());
        assertEquals(View.GONE, row("Dogs").findViewById(R.id.sticker_pack_added).getVisibility());
        assertEquals(View.VISIBLE, row("Dogs").findViewById(R.id.add_button_on_list).getVisibility());
    }

    @Test
    public void marketScreenSaysComingSoon() {
        startHome(0);
        // Navigates straight to the market destination instead of using the menu, which the
        // previous test shows starts an external view intent.
        nav.navigate(R.id.stickerMarketFragment);
        waitFor(() -> activity.findViewById(R.id.text_gallery) != null);
        assertEquals("Coming Soon", ((TextView) activity.findViewById(R.id.text_gallery)).getText().toString());
    }
}
