/*
 * Binds a pack's stickers to the detail grid, one cell per sticker in list order. Each cell's
 * drawee loads a content URI that StickerPackLoader builds from the pack identifier and the
 * sticker's image file name.
 */
package com.briletec.stickermaker.ui.full.pack;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briletec.stickermaker.R;
import com.briletec.stickermaker.ui.sticker.StickerPackLoader;
import com.briletec.stickermaker.ui.sticker.model.Sticker;
import com.briletec.stickermaker.ui.sticker.model.StickerPack;

/**
 * Shows every sticker of one pack, each loaded through the sticker content provider.
 */
class StickerPreviewAdapter extends RecyclerView.Adapter<StickerPreviewViewHolder> {

    /**
     * The detail screen makes a new adapter for each pack it shows, so this reference never
     * changes.
     */
    private final StickerPack stickerPack;

    StickerPreviewAdapter(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
    }

    @NonNull
    @Override
    public StickerPreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_preview_item, parent, false);
        return new StickerPreviewViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerPreviewViewHolder holder, int position) {
        // The position is used directly as the list index; getItemCount reports 0 for a null list,
        // so this only runs when the list exists.
        Sticker sticker = stickerPack.getStickers().get(position);
        holder.stickerPreviewView.setImageURI(
                StickerPackLoader.getStickerAssetUri(stickerPack.getIdentifier(), sticker.getImageFileName()));
    }

    @Override
    public int getItemCount() {
        // A pack whose sticker list is null shows an empty grid.
        return stickerPack.getStickers() == null ? 0 : stickerPack.getStickers().size();
    }
}
