/*
 * Activity-scoped view model that holds the pack list, the selected pack and a pack action number
 * for the home screen and the fragments it opens. initPacks reads the packs through PackRepo using
 * the realm field inherited from InitViewModel, then a background task marks each pack's whitelist
 * state and publishes the list on the main thread. deleteCurrentPack removes the selected pack's
 * database records and sticker folder.
 */
package com.briletec.stickermaker.ui.home;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.briletec.stickermaker.InitViewModel;
import com.briletec.stickermaker.repo.PackRepo;
import com.briletec.stickermaker.ui.full.pack.WhitelistCheck;
import com.briletec.stickermaker.ui.sticker.model.StickerPack;
import com.briletec.stickermaker.util.FileUtils;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeViewModel extends InitViewModel {

    PackRepo packRepo;
    Context context;
    private MutableLiveData<ArrayList<StickerPack>> stickerPacks;
    private final MutableLiveData<StickerPack> selectedStickerPack;
    private final MutableLiveData<Integer> packAction;

    public HomeViewModel(@NonNull Application application) {
        super(application);
        this.context = application;
        packRepo = new PackRepo();
        stickerPacks = new MutableLiveData<>();
        selectedStickerPack = new MutableLiveData<>();
        packAction = new MutableLiveData<>();
    }

    public void initPacks() {
        System.out.println("initng from ViewModel.............");
        // The repository read runs on the calling thread; only the whitelist checks run in the
        // background.
        List<StickerPack> packs = packRepo.initPacks(realm);
        // The task captures the current stickerPacks object, so a later setStickerPacks does not
        // change where this result is written.
        new WhiteListCheckAsyncTask(context, packs, stickerPacks).execute();
    }

    public void deleteCurrentPack() {
        // Every record whose identifier matches is deleted, inside one transaction. A pack must
        // have been selected first.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(StickerPack.class)
                        .equalTo("identifier", selectedStickerPack.getValue().getIdentifier())
                        .findAll()
                        .deleteAllFromRealm();
            }
        });
        // The files are removed after the database transaction, under the save folder plus the
        // pack identifier.
        final String destinationPath = FileUtils.stickerSaveLocation(context) + selectedStickerPack.getValue().getIdentifier();
        FileUtils.deleteTheStickerFolderRecursively(new File(destinationPath));
    }

    public MutableLiveData<ArrayList<StickerPack>> getStickerPacks() {
        return stickerPacks;
    }

    public MutableLiveData<Integer> getPackAction() {
        return packAction;
    }

    public void setPackAction(Integer value) {
        packAction.setValue(value);
    }

    public void setStickerPacks(MutableLiveData<ArrayList<StickerPack>> stickerPacks) {
        this.stickerPacks = stickerPacks;
    }

    public MutableLiveData<StickerPack> getSelectedStickerPack() {
        return selectedStickerPack;
    }

    public void setSelectedStickerPack(StickerPack value) {
        selectedStickerPack.setValue(value);
    }

    /**
     * Static nested class, so it holds no reference to the view model, only the context, the packs
     * and the target LiveData.
     */
    static class WhiteListCheckAsyncTask extends AsyncTask<Void, Void, List<StickerPack>> {
        Context context;
        List<StickerPack> packs;
        MutableLiveData<ArrayList<StickerPack>> saveTo;

        WhiteListCheckAsyncTask(Context context, List<StickerPack> packs, MutableLiveData<ArrayList<StickerPack>> saveTo) {
            this.context = context;
            this.packs = packs;
            this.saveTo = saveTo;
        }

        @Override
        protected final List<StickerPack> doInBackground(Void... voids) {
            // Runs on a background thread; each pack is updated in place, so the returned list is
            // the same object that was passed in.
            for (StickerPack pack : packs) {
                pack.setIsWhitelisted(WhitelistCheck.isWhitelisted(context, pack.getIdentifier()));
            }
            return packs;
        }

        @Override
        protected void onPostExecute(List<StickerPack> stickerPacks) {
            System.out.println("set data from background...............");
            // Runs on the main thread, so setValue is allowed. The cast requires
            // PackRepo.initPacks to return an ArrayList.
            saveTo.setValue((ArrayList<StickerPack>) packs);
        }
    }
}
