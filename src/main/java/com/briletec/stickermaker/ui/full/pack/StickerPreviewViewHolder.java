/*
 * Holds the sticker_preview image view found once in a RecyclerView row layout, so the adapter can
 * bind sticker images without repeated view lookups.
 */
package com.briletec.stickermaker.ui.full.pack;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briletec.stickermaker.R;

class StickerPreviewViewHolder extends RecyclerView.ViewHolder {

    final SimpleDraweeView stickerPreviewView;

    StickerPreviewViewHolder(final View itemView) {
        super(itemView);
        stickerPreviewView = itemView.findViewById(R.id.sticker_preview);
    }
}
