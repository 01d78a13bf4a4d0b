/*
 * Implements the FishBun ImageAdapter by loading a Uri into an ImageView through GlideApp; both
 * methods build exactly the same request.
 */
package com.briletec.stickermaker;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.briletec.stickermaker.util.GlideApp;
import com.sangcomz.fishbun.adapter.image.ImageAdapter;

public class MyGlideAdapter implements ImageAdapter {
    @Override public void loadImage(ImageView imageView, Uri uri) {
        // Disallowing hardware bitmaps makes Glide decode this image into a regular software
        // bitmap config instead.
        GlideApp.with(imageView.getContext())
                .applyDefaultRequestOptions(new RequestOptions().disallowHardwareConfig())
                .load(uri)
                .into(imageView);
    }

    @Override
    public void loadDetailImage(ImageView imageView, Uri uri) {
        GlideApp.with(imageView.getContext())
                .applyDefaultRequestOptions(new RequestOptions().disallowHardwareConfig())
                .load(uri)
                .into(imageView);
    }
}
