/*
 * Holds one observable Boolean, fabVisibleStatus, for the main screen; it starts as true until a
 * caller sets another value.
 */
package com.briletec.stickermaker;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class MainActivityViewModel extends AndroidViewModel {
    public MutableLiveData<Boolean> fabVisibleStatus;
    public MainActivityViewModel(@NonNull Application application) {
        super(application);
        fabVisibleStatus=new MutableLiveData<>();
        fabVisibleStatus.setValue(true);
    }
}
