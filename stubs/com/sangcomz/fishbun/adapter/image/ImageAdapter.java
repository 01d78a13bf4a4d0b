// Stand-in for the FishBun image picker library, which no Maven repository serves. Written for
// this app from its callers: the picker draws its thumbnails through the app's ImageAdapter.
package com.sangcomz.fishbun.adapter.image;

import android.net.Uri;
import android.widget.ImageView;

public interface ImageAdapter {

    /** Loads a thumbnail into a picker cell. */
    void loadImage(ImageView imageView, Uri uri);

    /** Loads an image shown at full size. */
    void loadDetailImage(ImageView imageView, Uri uri);
}
