/*
 * Realm-stored record for one sticker: its file name, emoji list, source URI, saved path and two
 * status flags. The four-argument constructor leaves savedFileUrl null and pushedToDB false until
 * their setters run. The no-argument constructor leaves every field unset, emojis included.
 */
package com.briletec.stickermaker.ui.sticker.model;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

/**
 * One image of a pack: the source image it was picked from and, once written, its file in the
 * pack folder. Stored inside its StickerPack and sent to the content provider as JSON.
 */
public class Sticker extends RealmObject {
    String imageFileName;
    RealmList<String> emojis;
    String actualFileUri;
    String savedFileUrl;
    boolean imgConverted;
    boolean pushedToDB;

    public Sticker() {
    }

    public Sticker(String imageFileName, List<String> emojis, String actualFileUri, boolean imgConverted) {
        this.imageFileName = imageFileName;
        // Goes through setEmojis so a null argument gives an empty list here as well.
        setEmojis(emojis);
        this.actualFileUri = actualFileUri;
        this.imgConverted = imgConverted;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public List<String> getEmojis() {
        return emojis;
    }

    public void setEmojis(List<String> emojis) {
        // A new RealmList is built and filled on each call, so a null argument yields an empty
        // list rather than null. The caller's list object is not kept, so later changes to it are
        // not seen here.
        this.emojis = new RealmList<>();
        if (emojis != null) this.emojis.addAll(emojis);
    }

    public String getActualFileUri() {
        return actualFileUri;
    }

    public void setActualFileUri(String actualFileUri) {
        this.actualFileUri = actualFileUri;
    }

    public String getSavedFileUrl() {
        return savedFileUrl;
    }

    public void setSavedFileUrl(String savedFileUrl) {
        this.savedFileUrl = savedFileUrl;
    }

    public boolean isImgConverted() {
        return imgConverted;
    }

    public void setImgConverted(boolean imgConverted) {
        this.imgConverted = imgConverted;
    }

    public boolean isPushedToDB() {
        return pushedToDB;
    }

    public void setPushedToDB(boolean pushedToDB) {
        this.pushedToDB = pushedToDB;
    }
}
