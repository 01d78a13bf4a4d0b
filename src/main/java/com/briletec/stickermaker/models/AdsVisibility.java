/*
 * Realm model holding one int, visibilityType; InitViewModel clears all rows before saving a new
 * one.
 */
package com.briletec.stickermaker.models;

import io.realm.RealmObject;

public class AdsVisibility extends RealmObject {
      int visibilityType;

    /**
     * No-argument constructor, which Realm needs to create instances.
     */
    public AdsVisibility() {
    }

    public AdsVisibility(int visibilityType) {
        this.visibilityType = visibilityType;
    }

    public int getVisibilityType() {
        return visibilityType;
    }

    public void setVisibilityType(int visibilityType) {
        this.visibilityType = visibilityType;
    }
}
