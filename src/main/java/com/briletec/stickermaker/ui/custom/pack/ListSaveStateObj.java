/*
 * Value posted on listSaveState: whether the pack save has finished, plus a progress text such as
 * "100%".
 */
package com.briletec.stickermaker.ui.custom.pack;

public class ListSaveStateObj {
    Boolean saveState;
    /**
     * The empty default is always replaced, because the only constructor sets this field.
     */
    String progressCount= "";


    public ListSaveStateObj(Boolean saveState, String progressCount) {
        this.saveState = saveState;
        this.progressCount = progressCount;
    }

    public Boolean getSaveState() {
        return saveState;
    }

    public void setSaveState(Boolean saveState) {
        this.saveState = saveState;
    }

    public String getProgressCount() {
        return progressCount;
    }

    public void setProgressCount(String progressCount) {
        this.progressCount = progressCount;
    }
}
