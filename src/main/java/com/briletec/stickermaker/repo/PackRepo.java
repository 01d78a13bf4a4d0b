/*
 * Loads all StickerPack records from the given Realm and returns unmanaged copies detached from
 * that Realm.
 */
package com.briletec.stickermaker.repo;

import com.briletec.stickermaker.ui.sticker.model.StickerPack;

import io.realm.Realm;

import java.util.List;

public class PackRepo
{

    public List<StickerPack> initPacks(Realm mRealm)
    {
        System.out.println("initing from real fetch.............");
        return mRealm.copyFromRealm(mRealm.where(StickerPack.class).findAll());
    }

}
