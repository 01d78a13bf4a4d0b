/*
 * Realm object for one pack, keyed by identifier, holding the metadata the provider reports and
 * the pack's stickers. The ten-argument constructor sets only metadata, so stickers stays null and
 * isWhitelisted false until their setters run. The three methods that change the sticker list each
 * replace the list object and never edit the current one in place. The email and three website
 * fields have no setters here.
 */
package com.briletec.stickermaker.ui.sticker.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

/**
 * A sticker pack as stored and as handed to WhatsApp through the content provider. The sticker
 * list is always an ArrayList (RealmList), which the screens cast it to.
 */
public class StickerPack extends RealmObject {
    /**
     * The provider's insertOrUpdate replaces any stored pack with the same identifier. The same
     * value names the pack's folder and is the pack segment of the sticker asset URIs.
     */
    @PrimaryKey
    String identifier;
    String name;
    String publisher;
    String trayImageFile;
    String publisherEmail;
    String publisherWebsite;
    String privacyPolicyWebsite;
    String licenseAgreementWebsite;
    /**
     * Reported unchanged in the image_data_version column of the metadata cursor.
     */
    String imageDataVersion;
    /**
     * Reported as whatsapp_will_not_cache_stickers: 1 when true, 0 when false.
     */
    boolean avoidCache;
    RealmList<Sticker> stickers;
    boolean isWhitelisted;

    public StickerPack() {
    }

    public StickerPack(String identifier, String name, String publisher, String trayImageFile,
                       String publisherEmail, String publisherWebsite, String privacyPolicyWebsite,
                       String licenseAgreementWebsite, String imageDataVersion, boolean avoidCache) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.imageDataVersion = imageDataVersion;
        this.avoidCache = avoidCache;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getTrayImageFile() {
        return trayImageFile;
    }

    public void setTrayImageFile(String trayImageFile) {
        this.trayImageFile = trayImageFile;
    }

    public String getPublisherEmail() {
        return publisherEmail;
    }

    public String getPublisherWebsite() {
        return publisherWebsite;
    }

    public String getPrivacyPolicyWebsite() {
        return privacyPolicyWebsite;
    }

    public String getLicenseAgreementWebsite() {
        return licenseAgreementWebsite;
    }

    public String getImageDataVersion() {
        return imageDataVersion;
    }

    public void setImageDataVersion(String imageDataVersion) {
        this.imageDataVersion = imageDataVersion;
    }

    public boolean isAvoidCache() {
        return avoidCache;
    }

    /**
     * Returns null on a pack made by either constructor until a sticker setter runs; the
     * provider's sticker query skips such packs.
     */
    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * Keeps a copy of the given list, so passing back the list taken from getStickers() after
     * clearStickers() keeps its items.
     */
    public void setStickers(List<Sticker> stickers) {
        clearAndSetNewStickerPack(stickers);
    }

    /** Drops the current list without emptying it, so a caller still holding it keeps its items. */
    public void clearStickers() {
        this.stickers = new RealmList<>();
    }

    /**
     * Copies into a fresh RealmList instead of keeping the argument, leaving both the argument and
     * the old list as they were; null gives an empty list. Example: passing a list of 3 stickers
     * stores a new list of 3, and clearing the caller's list afterwards still leaves 3 here.
     */
    public void clearAndSetNewStickerPack(List<Sticker> stickers) {
        RealmList<Sticker> newList = new RealmList<>();
        if (stickers != null) newList.addAll(stickers);
        this.stickers = newList;
    }

    public boolean getIsWhitelisted() {
        return isWhitelisted;
    }

    public void setIsWhitelisted(boolean isWhitelisted) {
        this.isWhitelisted = isWhitelisted;
    }
}
