// Stand-in for the FishBun image picker library, which no Maven repository serves. Written for
// this app from its callers: the builder with the setters the app calls; startAlbum() opens
// PickerActivity for result. Setters that only change the looks are accepted and ignored.
package com.sangcomz.fishbun;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;
import com.sangcomz.fishbun.ui.picker.PickerActivity;

public class FishBun {

    /** Extra under which the picker returns the chosen Uris (an ArrayList). */
    public static final String INTENT_PATH = "intent_path";

    /** The adapter of the picker being opened; it can't travel in an Intent. */
    public static ImageAdapter imageAdapter;

    private final Fragment fragment;
    private ImageAdapter adapter;
    private int maxCount = 20;
    private int pickerSpanCount = 4;
    private boolean exceptGif;
    private boolean reachLimitAutomaticClose;
    private String actionBarTitle;
    private String limitReachedText;
    private String nothingSelectedText;
    private int requestCode = 27;

    private FishBun(Fragment fragment) {
        this.fragment = fragment;
    }

    public static FishBun with(Fragment fragment) {
        return new FishBun(fragment);
    }

    public FishBun setImageAdapter(ImageAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public FishBun setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FishBun setPickerSpanCount(int spanCount) {
        this.pickerSpanCount = spanCount;
        return this;
    }

    public FishBun setActionBarColor(int actionBarColor, int statusBarColor, boolean lightStatusBar) {
        return this;
    }

    public FishBun setActionBarTitleColor(int color) {
        return this;
    }

    public FishBun setAlbumSpanCount(int portraitSpanCount, int landscapeSpanCount) {
        return this;
    }

    public FishBun setButtonInAlbumActivity(boolean visible) {
        return this;
    }

    public FishBun setCamera(boolean camera) {
        return this;
    }

    public FishBun exceptGif(boolean exceptGif) {
        this.exceptGif = exceptGif;
        return this;
    }

    public FishBun setReachLimitAutomaticClose(boolean autoClose) {
        this.reachLimitAutomaticClose = autoClose;
        return this;
    }

    public FishBun setHomeAsUpIndicatorDrawable(Drawable drawable) {
        return this;
    }

    public FishBun setDoneButtonDrawable(Drawable drawable) {
        return this;
    }

    public FishBun setAllViewTitle(String title) {
        return this;
    }

    public FishBun setActionBarTitle(String title) {
        this.actionBarTitle = title;
        return this;
    }

    public FishBun textOnImagesSelectionLimitReached(String text) {
        this.limitReachedText = text;
        return this;
    }

    public FishBun textOnNothingSelected(String text) {
        this.nothingSelectedText = text;
        return this;
    }

    public FishBun setSelectCircleStrokeColor(int color) {
        return this;
    }

    public FishBun setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void startAlbum() {
        imageAdapter = adapter;
        Intent intent = new Intent(fragment.requireContext(), PickerActivity.class)
                .putExtra(PickerActivity.EXTRA_MAX_COUNT, maxCount)
                .putExtra(PickerActivity.EXTRA_SPAN_COUNT, pickerSpanCount)
                .putExtra(PickerActivity.EXTRA_EXCEPT_GIF, exceptGif)
                .putExtra(PickerActivity.EXTRA_AUTO_CLOSE, reachLimitAutomaticClose)
                .putExtra(PickerActivity.EXTRA_TITLE, actionBarTitle)
                .putExtra(PickerActivity.EXTRA_LIMIT_TEXT, limitReachedText)
                .putExtra(PickerActivity.EXTRA_NOTHING_TEXT, nothingSelectedText);
        fragment.startActivityForResult(intent, requestCode);
    }
}
