package com.briletec.stickermaker.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Glide's annotation processor reads it and generates GlideApp in this
 * package, which the screens use to load images.
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
