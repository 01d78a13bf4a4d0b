package com.briletec.stickermaker.ui.sticker.model;

/**
 * The bare file name and the full path of an edited sticker written to its pack folder.
 */
public class SavedStickerReturnData {
    String imgName;
    String savedLocation;

    public SavedStickerReturnData(String imgName, String savedLocation) {
        this.imgName = imgName;
        this.savedLocation = savedLocation;
    }

    public String getImgName() {
        return imgName;
    }

    public String getSavedLocation() {
        return savedLocation;
    }
}
