/*
 * Holds one text value, set to a fixed message when constructed and exposed to the view only as
 * read-only LiveData.
 */
package com.briletec.stickermaker.ui.market;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class StickerMarketViewModel extends ViewModel {

    private final MutableLiveData<String> mText;

    public StickerMarketViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("Coming Soon");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
