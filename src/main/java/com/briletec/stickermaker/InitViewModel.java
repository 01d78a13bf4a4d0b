/*
 * Keeps an AdsVisibility setting in Realm and mirrors it in a LiveData for observers. Construction
 * opens the default Realm and publishes the first stored row, or null when none exists. The setter
 * publishes the new value at once, then deletes every stored row in an asynchronous transaction
 * and, on success, inserts the new value in a synchronous one. All these steps share one Realm,
 * which onCleared closes.
 */
package com.briletec.stickermaker;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.briletec.stickermaker.models.AdsVisibility;

import io.realm.Realm;

public abstract class InitViewModel extends AndroidViewModel {
    public Realm realm;
    private final MutableLiveData<AdsVisibility> adsVisibilityType;

    public InitViewModel(@NonNull Application application) {
        super(application);
        // Must be set before fetchAdsVisibility runs, because that read goes through this
        // instance.
        this.realm=Realm.getDefaultInstance();
        adsVisibilityType = new MutableLiveData<>();
        fetchAdsVisibility();
    }

    public void fetchAdsVisibility(){
       realm.executeTransaction(new Realm.Transaction() {
           @Override
           public void execute(Realm realm) {
                  // Null when nothing is stored yet, and that null is published as is. Only
                  // published: the stored row is left as it is.
                  AdsVisibility adsVisibility=realm.where(AdsVisibility.class).findFirst();
                  adsVisibilityType.setValue(adsVisibility);
           }
       });
    }

    public MutableLiveData<AdsVisibility> getAdsVisibilityType() {
        return adsVisibilityType;
    }

    public void setAdsVisibilityType(final AdsVisibility adsVisibilityType) {
        this.adsVisibilityType.setValue(adsVisibilityType);
        // The insert waits for the delete's success callback, so the old rows are gone first; a
        // null argument only clears storage.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(AdsVisibility.class).findAll().deleteAllFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                if(adsVisibilityType!=null)saveNewAdsVisibilityType(adsVisibilityType);
            }
        });
    }

    private void saveNewAdsVisibilityType(final AdsVisibility adsVisibilityType){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(adsVisibilityType);
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // No Realm call may follow this.
        realm.close();
    }
}
