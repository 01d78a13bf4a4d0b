/*
 * Looks up the views of one pack row once, so StickerPackListAdapter can bind them without
 * searching the row again. The adapter fills the texts and preview images, sets the click
 * listeners, and shows either addButton or addedIndicator.
 */
package com.briletec.stickermaker.ui.home.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briletec.stickermaker.R;

/**
 * Holds one pack row: its texts, the row of preview images and the add / edit controls.
 */
public class StickerPackListItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * The whole row, so tapping anywhere on it opens the pack's details.
     */
    final View container;
    final TextView titleView;
    final TextView publisherView;
    /**
     * The adapter clears this row and fills it again on every bind.
     */
    public final LinearLayout imageRowView;
    final ImageView addButton;
    /**
     * Shown in place of addButton when WhatsApp already has the pack.
     */
    final TextView addedIndicator;
    final TextView editButton;

    StickerPackListItemViewHolder(@NonNull final View itemView) {
        super(itemView);
        container = itemView;
        titleView = itemView.findViewById(R.id.sticker_pack_title);
        publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
        imageRowView = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
        addButton = itemView.findViewById(R.id.add_button_on_list);
        addedIndicator = itemView.findViewById(R.id.sticker_pack_added);
        editButton = itemView.findViewById(R.id.edit_button_on_list);
    }
}
