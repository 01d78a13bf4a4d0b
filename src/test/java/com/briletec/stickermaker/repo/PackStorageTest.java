/*
 * Exercises the Realm-backed storage of sticker packs through the view models. A pack edited and
 * saved through CreateCustomPackViewModel must come back from HomeViewModel after Realm is
 * initialised again. A sticker whose image cannot load must stay untouched. Deleting the selected
 * pack must remove only its row and folder, and the single ads-visibility row must be replaced on
 * each write and removed on null. pack builds the fixtures, and await pumps the main looper while
 * background writes finish.
 */
package com.briletec.stickermaker.repo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.briletec.stickermaker.models.AdsVisibility;
import com.briletec.stickermaker.ui.custom.pack.CreateCustomPackViewModel;
import com.briletec.stickermaker.ui.home.HomeViewModel;
import com.briletec.stickermaker.ui.sticker.StickerFileSaveUtil;
import com.briletec.stickermaker.ui.sticker.model.Sticker;
import com.briletec.stickermaker.ui.sticker.model.StickerPack;
import com.briletec.stickermaker.util.FileUtils;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PackStorageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds an unsaved pack with the given number of stickers, named s0.webp, s1.webp and so on,
     * each given a saved path under /x/ and a content URI ending in its index; zero gives an empty
     * list.
     */
    public static StickerPack pack(String id, int stickers) {
        StickerPack pack = new StickerPack(id, "Cats", "Me", "tray.png", "", "", "", "", "3", false);
        ArrayList<Sticker> list = new ArrayList<>();
        for (int i = 0; i < stickers; i++) {
            Sticker s = new Sticker("s" + i + ".webp", new ArrayList<>(), "content://media/" + i, true);
            s.setSavedFileUrl("/x/s" + i + ".webp");
            list.add(s);
        }
        pack.setStickers(list);
        return pack;
    }

    /**
     * Polls up to 500 times, each round running queued main-looper tasks and then sleeping 10 ms
     * so background threads can progress, and fails if the condition still does not hold. Unlike
     * Wait.waitFor, it does not advance the looper clock.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Opens the default Realm on the calling thread and copies every stored pack out of it, so the
     * returned objects stay readable as plain objects.
     */
    private List<StickerPack> stored() {
        Realm realm = Realm.getDefaultInstance();
        return realm.copyFromRealm(realm.where(StickerPack.class).findAll());
    }

    @Test
    public void editedPackSavedThroughViewModelIsListedAfterRestart() throws Exception {
        ViewModelStore screen = new ViewModelStore();
        CreateCustomPackViewModel vm = new ViewModelProvider(screen, new ViewModelProvider.AndroidViewModelFactory(app))
                .get(CreateCustomPackViewModel.class);
        // Trace: four stickers; position 1 is replaced by the editor's result, then sticker 0 is
        // deleted, so three remain and the edited one moves to index 0.
        vm.setWorkingPack(pack("p1", 4));
        // the editor's result and a deleted cell must leave the other stickers in the pack
        vm.setSelectedStickerPos(1);
        vm.setSavedStickerData("edited.webp", "/x/edited.webp");
        vm.deleteStickerFile(vm.getWorkingPack().getValue().getStickers().get(0), 0);
        List<Sticker> kept = vm.getWorkingPack().getValue().getStickers();
        assertEquals(3, kept.size());
        assertEquals("edited.webp", kept.get(0).getImageFileName());

        vm.saveNewPackToLocal("Dogs", "Ann", 2);
        // Clearing the store ends the view model's life; the await below proves the save still
        // completes and marks its stickers as pushed afterwards.
        screen.clear(); // the user leaves while the files are written
        await(() -> vm.getWorkingPack().getValue().getStickers().get(0).isPushedToDB()
                && stored().size() == 1);

        Realm.init(app); // a restart reads the store back from the files folder
        HomeViewModel home = new HomeViewModel(app);
        home.initPacks();
        await(() -> home.getStickerPacks().getValue() != null);
        ArrayList<StickerPack> packs = home.getStickerPacks().getValue();
        assertEquals(1, packs.size());
        StickerPack p = packs.get(0);
        assertEquals("Dogs", p.getName());
        assertEquals("Ann", p.getPublisher());
        // The fixture was built with "3" passed to the constructor, and the saved pack reads "4",
        // one higher.
        assertEquals("4", p.getImageDataVersion());
        assertEquals(3, p.getStickers().size());
        assertEquals("edited.webp", p.getStickers().get(0).getImageFileName());
        assertTrue(p.getStickers().get(2).isPushedToDB());
    }

    @Test
    public void stickerWhoseImageFailsToLoadStaysUnconverted() throws Exception {
        // The URI names a file that does not exist, and the file name and saved path start as
        // null. The save runs on its own thread and is joined, so all of its work is done before
        // the assertions check that nothing was filled in.
        Sticker missing = new Sticker(null, new ArrayList<>(), "file:///no/such/image.png", false);
        List<Sticker> stickers = new ArrayList<>();
        stickers.add(missing);
        Thread save = new Thread(() -> StickerFileSaveUtil.saveStickerPackFilesLocally("p2", stickers, app, null));
        save.start();
        save.join();
        assertFalse(missing.isImgConverted());
        assertNull(missing.getImageFileName());
        assertNull(missing.getSavedFileUrl());
    }

    @Test
    public void deleteCurrentPackRemovesItsRowAndFolder() throws Exception {
        // Pack folders are named by appending the pack identifier directly to the save location
        // string.
        File folderA = new File(FileUtils.stickerSaveLocation(app) + "a");
        File folderB = new File(FileUtils.stickerSaveLocation(app) + "b");
        // Folder a gets a nested directory and a file, so only a recursive delete can remove it;
        // folder b must survive.
        assertTrue(new File(folderA, "sub").mkdirs() && folderB.mkdirs());
        assertTrue(new File(folderA, "s0.webp").createNewFile());
        Realm.getDefaultInstance().executeTransaction(r -> {
            r.insertOrUpdate(pack("a", 3));
            r.insertOrUpdate(pack("b", 3));
        });

        HomeViewModel home = new HomeViewModel(app);
        home.setSelectedStickerPack(pack("a", 3));
        // The assertions follow without any wait, so the row and the folder must already be
        // removed when deleteCurrentPack returns.
        home.deleteCurrentPack();

        Realm.init(app);
        List<StickerPack> left = stored();
        assertEquals(1, left.size());
        assertEquals("b", left.get(0).getIdentifier());
        assertFalse(folderA.exists());
        assertTrue(folderB.exists());
    }

    @Test
    public void adsVisibilityKeepsOneRowAndNullClearsIt() throws Exception {
        HomeViewModel vm = new HomeViewModel(app);
        Realm realm = Realm.getDefaultInstance();
        // Two writes through the view model end with one row of type 2, which proves the second
        // write replaced the first rather than adding a row.
        vm.setAdsVisibilityType(new AdsVisibility(1));
        await(() -> realm.where(AdsVisibility.class).findAll().size() == 1);
        vm.setAdsVisibilityType(new AdsVisibility(2));
        await(() -> {
            AdsVisibility a = realm.where(AdsVisibility.class).findFirst();
            return a != null && a.getVisibilityType() == 2;
        });
        Realm.init(app);
        assertEquals(1, realm.where(AdsVisibility.class).findAll().size());
        // a new screen's view model publishes the stored value, which stays stored
        assertEquals(2, new HomeViewModel(app).getAdsVisibilityType().getValue().getVisibilityType());
        // An empty async transaction is queued after any earlier asynchronous writes from this
        // Realm. Waiting for it to run lets the count below see what those writes left.
        CountDownLatch queuedWritesDone = new CountDownLatch(1);
        realm.executeTransactionAsync(r -> queuedWritesDone.countDown());
        queuedWritesDone.await();
        assertEquals(1, realm.where(AdsVisibility.class).findAll().size());

        // The live value is cleared at once, since it is checked without waiting, while the row's
        // deletion is awaited.
        vm.setAdsVisibilityType(null);
        assertNull(vm.getAdsVisibilityType().getValue());
        await(() -> realm.where(AdsVisibility.class).findAll().isEmpty());
        Realm.init(app);
        assertTrue(realm.where(AdsVisibility.class).findAll().isEmpty());
    }
}
