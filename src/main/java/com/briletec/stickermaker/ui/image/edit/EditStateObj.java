/*
 * Holds one snapshot of an image edit: an action code, a free-cut point list with its paint, an
 * erase path, a bitmap, a pixel array and two flags. Getters and setters read and replace these
 * fields directly, without copying. The copy constructor builds a separate snapshot that keeps the
 * same id, so `equals` treats the copy and the source as the same edit.
 */
package com.briletec.stickermaker.ui.image.edit;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EditStateObj {
    /**
     * Each instance built with the no-argument constructor gets a new random id, and `equals`
     * relies on it.
     */
    String id = UUID.randomUUID().toString();
    int currentAction;
    Pair<List<Point>, Paint> freeCutObj;
    Path ePath;
    Bitmap bitmap;
    int[] pix;
    boolean actionApplyState = false;
    boolean isNewErasePath = false;

    public EditStateObj() {
    }

    /**
     * The copy gets the same id string, bitmap and paint objects, and a new list holding the
     * source's Point objects. `ePath`, `pix` and `isNewErasePath` stay at their defaults. The
     * source's `freeCutObj` must be non-null, or `.first` throws.
     */
    public EditStateObj(EditStateObj obj) {
        this.id = obj.id;
        this.currentAction = obj.getCurrentAction();
        this.actionApplyState = obj.actionApplyState;
        this.bitmap = obj.bitmap;

        List<Point> point = new ArrayList<>();
        point.addAll(obj.getFreeCutObj().first);
        Paint paint = obj.getFreeCutObj().second;

        this.freeCutObj = new Pair<>(point, paint);
    }

    public boolean isNewErasePath() {
        return isNewErasePath;
    }

    public void setNewErasePath(boolean newErasePath) {
        isNewErasePath = newErasePath;
    }

    public Path getePath() {
        return ePath;
    }

    public void setePath(Path ePath) {
        this.ePath = ePath;
    }

    public int[] getPix() {
        return pix;
    }

    public void setPix(int[] pix) {
        this.pix = pix;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isActionApplyState() {
        return actionApplyState;
    }

    public void setActionApplyState(boolean actionApplyState) {
        this.actionApplyState = actionApplyState;
    }

    public int getCurrentAction() {
        return currentAction;
    }

    public void setCurrentAction(int currentAction) {
        this.currentAction = currentAction;
    }

    public Pair<List<Point>, Paint> getFreeCutObj() {
        return freeCutObj;
    }

    public void setFreeCutObj(Pair<List<Point>, Paint> freeCutObj) {
        this.freeCutObj = freeCutObj;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (obj.getClass() != this.getClass()))
            return false;
        // This compares String references, not text. It holds for copies because the copy
        // constructor reuses the same id instance.
        return ((EditStateObj) obj).id == this.id;
    }
}
