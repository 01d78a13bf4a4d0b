/*
 * Builds content URIs under the app's provider authority from BuildConfig: a fixed stickers_asset
 * segment, then the pack identifier, and for a single sticker its name as the last segment.
 * appendPath encodes each value, so a slash inside an identifier stays within one segment.
 */
package com.briletec.stickermaker.ui.sticker;

import android.content.ContentResolver;
import android.net.Uri;

import com.briletec.stickermaker.BuildConfig;

public class StickerPackLoader {

    public static Uri getStickerListUri(String identifier) {

        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BuildConfig.CONTENT_PROVIDER_AUTHORITY)
                .appendPath("stickers_asset")
                .appendPath(identifier)
                .build();
    }

    public static Uri getStickerAssetUri(String identifier, String stickerName) {

        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BuildConfig.CONTENT_PROVIDER_AUTHORITY)
                .appendPath("stickers_asset")
                .appendPath(identifier)
                .appendPath(stickerName)
                .build();
    }
}
