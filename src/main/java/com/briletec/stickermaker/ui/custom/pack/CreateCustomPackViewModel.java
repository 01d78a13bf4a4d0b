/*
 * Holds the sticker pack being edited as LiveData, applies edits to its stickers and saves the
 * finished pack. Each edit changes the pack's sticker list and publishes the same pack again
 * through workingPack. When a sticker whose image was already saved is removed, its file is queued
 * and is only deleted from disk when saveNewPackToLocal runs. Saving writes the tray and sticker
 * files on a background task. Then, on the main thread, it marks the stickers as pushed, stores
 * the pack in Realm, inserts its JSON through the content provider and posts a finished state on
 * listSaveState.
 */
package com.briletec.stickermaker.ui.custom.pack;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.briletec.stickermaker.ui.sticker.StickerFileSaveUtil;
import com.briletec.stickermaker.ui.sticker.model.Sticker;
import com.briletec.stickermaker.ui.sticker.model.StickerPack;
import com.briletec.stickermaker.ui.sticker.provider.StickerContentProvider;
import com.briletec.stickermaker.util.FileUtils;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateCustomPackViewModel extends AndroidViewModel {
    MutableLiveData<StickerPack> workingPack;
    MutableLiveData<Sticker> selectedSticker;
    MutableLiveData<Integer> selectedStickerPos;
    MutableLiveData<ListSaveStateObj> listSaveState;
    /**
     * Files of removed stickers that already had a saved image; they stay on disk until
     * saveNewPackToLocal deletes them.
     */
    ArrayList<File> needToRemoveStickerFiles;
    Context context;
    Realm realm;

    public CreateCustomPackViewModel(Application application) {
        super(application);
        context = application;
        // Closed in onCleared; the save task opens its own instance instead of using this one.
        realm = Realm.getDefaultInstance();
        workingPack = new MutableLiveData<>();

        selectedSticker = new MutableLiveData<>();
        selectedStickerPos = new MutableLiveData<>();
        listSaveState = new MutableLiveData<>();
        needToRemoveStickerFiles = new ArrayList<>();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        realm.close();
    }

    public MutableLiveData<StickerPack> getWorkingPack() {
        return workingPack;
    }

    public void setWorkingPack(StickerPack workingPack) {
        this.workingPack.setValue(workingPack);
    }

    public MutableLiveData<Sticker> getSelectedSticker() {
        return selectedSticker;
    }

    public void setSelectedSticker(Sticker selectedSticker) {
        this.selectedSticker.setValue(selectedSticker);
    }

    public MutableLiveData<Integer> getSelectedStickerPos() {
        return selectedStickerPos;
    }

    public void setSelectedStickerPos(Integer selectedStickerPos) {
        this.selectedStickerPos.setValue(selectedStickerPos);
    }


    /**
     * Puts the converted image's name and URL on the sticker at selectedStickerPos and marks that
     * sticker converted.
     */
    public void setSavedStickerData(String saveFileName, String saveFileUrl) {
        System.out.println("setting setSavedStickerData...............");
        StickerPack stickerPack = getWorkingPack().getValue();
        if (stickerPack != null && stickerPack.getStickers() != null) {
            List<Sticker> stickers = stickerPack.getStickers();
            // Needs selectedStickerPos to hold a valid index; a null value fails when it is
            // unboxed to an int.
            Sticker sticker = stickers.get(getSelectedStickerPos().getValue());
            sticker.setImageFileName(saveFileName);
            sticker.setSavedFileUrl(saveFileUrl);
            sticker.setImgConverted(true);
            stickerPack.clearStickers();
            stickerPack.setStickers(stickers);
            // Sets the same pack object again so that observers are told about the edited sticker.
            setWorkingPack(stickerPack);
        }
    }

    /**
     * Removes the sticker at pos from the working pack and publishes the pack again; the sticker
     * argument is only used to locate its saved file.
     */
    public void deleteStickerFile(Sticker sticker, int pos) {
        StickerPack stickerPack = getWorkingPack().getValue();
        // The cast assumes that the pack keeps its stickers in an ArrayList.
        ArrayList<Sticker> stickers = (ArrayList<Sticker>) stickerPack.getStickers();
        System.out.println("before sticker count..............." + stickers.size());
        stickers.remove(pos);
        stickerPack.clearAndSetNewStickerPack(stickers);
        setWorkingPack(stickerPack);

        System.out.println("after sticker count..............." + stickers.size());
        // A non-null file name means the image was saved earlier under the pack's folder. A
        // sticker without one has no file to remove.
        if (sticker.getImageFileName() != null) {
            System.out.println("this is a previously saved image and gonna delete it form sticker folder....");
            // For example, pack "p1" and file "a.webp" give the save location followed by
            // "p1/a.webp".
            String stickerFileLocation = FileUtils.stickerSaveLocation(context)
                    + stickerPack.getIdentifier() + "/" + sticker.getImageFileName();

            File delFile = new File(stickerFileLocation);
            needToRemoveStickerFiles.add(delFile);
        } else {
            System.out.println("this is a newly added image..........");
        }
    }

    /**
     * Queued files are deleted before the async save starts. The pack action is passed through to
     * the task.
     */
    public void saveNewPackToLocal(String pName, String pCreator, int action) {
        // Needs a working pack. The background task keeps this same object rather than a copy, so
        // the name and publisher must be set before it starts.
        StickerPack newPack = getWorkingPack().getValue();
        newPack.setName(pName);
        newPack.setPublisher(pCreator);

        for (File delFile : needToRemoveStickerFiles) {
            FileUtils.deleteTheStickerFolderRecursively(delFile);
        }

        new SaveNewPackToLocalAsync(newPack,action).execute();
    }

    /**
     * Deletes the image file of every sticker that has not been stored in Realm. If no sticker was
     * stored, it also deletes the pack's whole folder.
     */
    public void deleteStickerNotPushToDB() {
        boolean needToDeleteWholeFolder = true;
        for (Sticker sticker : getWorkingPack().getValue().getStickers()) {


            if(sticker.isPushedToDB()){
                needToDeleteWholeFolder = false;
            }else{
                String deletePath= FileUtils.stickerSaveLocation(context) + getWorkingPack().getValue().getIdentifier() + "/" + sticker.getImageFileName();
                File delFile = new File(deletePath);
                FileUtils.deleteTheStickerFolderRecursively(delFile);
            }
        }

        // The flag stays true when the list is empty, so an empty pack has its folder removed.
        if(needToDeleteWholeFolder){
            String deletePath= FileUtils.stickerSaveLocation(context) + getWorkingPack().getValue().getIdentifier() ;
            File delFile = new File(deletePath);
            FileUtils.deleteTheStickerFolderRecursively(delFile);
        }

    }

    private class SaveNewPackToLocalAsync extends AsyncTask<Void, Void, Void> {

        StickerPack stickerPack;
        int action ;

        public SaveNewPackToLocalAsync(StickerPack stickerPack, int action) {
            this.stickerPack = stickerPack;
            this.action = action;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A pack without a tray image gets one made from its first sticker, so the list must
            // not be empty at this point.
            if (stickerPack.getTrayImageFile() == null || TextUtils.isEmpty(stickerPack.getTrayImageFile())) {
                System.out.println("tray image file not null");
                String trayImgFileName = StickerFileSaveUtil.saveStickerPackTrayImgFileLocally(stickerPack.getIdentifier(), stickerPack.getStickers().get(0), context);
                stickerPack.setTrayImageFile(trayImgFileName);
            }

            StickerFileSaveUtil.saveStickerPackFilesLocally(stickerPack.getIdentifier(), stickerPack.getStickers(), context, listSaveState);
            return null;
        }

        /**
         * This runs on the main thread, so setValue and a Realm instance opened here can be used.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            List<StickerPack> stickerPackList = new ArrayList<>();

            // action 2 bumps the image data version of an existing pack
            int updatedVersion = 0;
            if(action==2){
                // An empty version becomes "0" and "3" becomes "4"; text that is not a number
                // throws NumberFormatException.
                if (!stickerPack.getImageDataVersion().isEmpty()) {
                    updatedVersion = Integer.parseInt(stickerPack.getImageDataVersion()) + 1;
                }
                stickerPack.setImageDataVersion(String.valueOf(updatedVersion));
            }

            // Marking the stickers here means that a later deleteStickerNotPushToDB keeps their
            // files.
            for (Sticker sticker: stickerPack.getStickers()){
                sticker.setPushedToDB(true);
            }
            stickerPackList.add(stickerPack);
            // An instance of its own, closed when the write ends: onCleared may have closed the
            // view model's one while the files were written.
            Realm saveRealm = Realm.getDefaultInstance();
            // The transaction runs asynchronously, so the provider insert and the finished state
            // below can happen before it commits.
            saveRealm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.insertOrUpdate(stickerPackList);
                }
            }, saveRealm::close);


            ContentValues values = new ContentValues();
            // The provider receives the whole pack, serialized with Gson under the key
            // "stickerPack".
            values.put("stickerPack", new Gson().toJson(stickerPack));
            context.getContentResolver().insert(StickerContentProvider.AUTHORITY_URI,values);

            // Observers get the signal that the save is complete only here, after the files are
            // written.
            listSaveState.setValue(new ListSaveStateObj(true, "100%"));
        }
    }


}
