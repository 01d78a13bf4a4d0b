package com.briletec.stickermaker.ui.home.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.briletec.stickermaker.R;
import com.briletec.stickermaker.ui.sticker.StickerPackLoader;
import com.briletec.stickermaker.ui.sticker.model.Sticker;
import com.briletec.stickermaker.ui.sticker.model.StickerPack;

import java.util.List;

/**
 * Lists the sticker packs and the native ads inserted between them, one view type each. The list
 * is the caller's own object, so items the caller inserts show after notifyDataSetChanged.
 */
public class StickerPackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_PACK = 0;
    private static final int VIEW_TYPE_AD = 1;
    /** Pack action that opens the pack's details, where it is added to WhatsApp. */
    private static final int ACTION_DETAILS = 4;
    /** Pack action that opens the pack in the edit screen. */
    private static final int ACTION_EDIT = 2;

    private final List<Object> stickerPacks;
    private final OnAddButtonClickedListener onAddButtonClickedListener;
    // No preview images until the fragment has measured a row and called setImageRowSpec.
    private int maxNumberOfStickersInARow;
    private int paddingRightOfImage;

    public StickerPackListAdapter(@NonNull List<Object> stickerPacks, @NonNull OnAddButtonClickedListener onAddButtonClickedListener) {
        this.stickerPacks = stickerPacks;
        this.onAddButtonClickedListener = onAddButtonClickedListener;
    }

    @Override
    public int getItemViewType(int position) {
        return stickerPacks.get(position) instanceof UnifiedNativeAd ? VIEW_TYPE_AD : VIEW_TYPE_PACK;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_AD) {
            return new NativeAdViewHolder(inflater.inflate(R.layout.list_item_native_ad, parent, false));
        }
        return new StickerPackListItemViewHolder(inflater.inflate(R.layout.sticker_packs_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NativeAdViewHolder) {
            NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
            UnifiedNativeAd ad = (UnifiedNativeAd) stickerPacks.get(position);
            adHolder.headlineView.setText(ad.getHeadline());
            adHolder.adView.setNativeAd(ad);
            return;
        }
        StickerPackListItemViewHolder viewHolder = (StickerPackListItemViewHolder) holder;
        final StickerPack pack = (StickerPack) stickerPacks.get(position);
        viewHolder.titleView.setText(pack.getName());
        viewHolder.publisherView.setText(pack.getPublisher());

        viewHolder.imageRowView.removeAllViews();
        List<Sticker> stickers = pack.getStickers();
        int actualNumberOfStickersToShow = stickers == null ? 0 : Math.min(maxNumberOfStickersInARow, stickers.size());
        LayoutInflater inflater = LayoutInflater.from(viewHolder.imageRowView.getContext());
        for (int i = 0; i < actualNumberOfStickersToShow; i++) {
            SimpleDraweeView rowImage = (SimpleDraweeView) inflater.inflate(R.layout.sticker_packs_list_image_item, viewHolder.imageRowView, false);
            rowImage.setImageURI(StickerPackLoader.getStickerAssetUri(pack.getIdentifier(), stickers.get(i).getImageFileName()));
            // The gap goes after every image but the last, so the row ends flush.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rowImage.getLayoutParams();
            lp.setMargins(0, 0, i < actualNumberOfStickersToShow - 1 ? paddingRightOfImage : 0, 0);
            rowImage.setLayoutParams(lp);
            viewHolder.imageRowView.addView(rowImage);
        }

        View.OnClickListener openDetails = v -> onAddButtonClickedListener.onAddButtonClicked(pack, ACTION_DETAILS);
        viewHolder.container.setOnClickListener(openDetails);
        viewHolder.addButton.setOnClickListener(openDetails);
        viewHolder.editButton.setOnClickListener(v -> onAddButtonClickedListener.onAddButtonClicked(pack, ACTION_EDIT));
        // A pack WhatsApp already has shows the added state in place of the add control.
        viewHolder.addButton.setVisibility(pack.getIsWhitelisted() ? View.GONE : View.VISIBLE);
        viewHolder.addedIndicator.setVisibility(pack.getIsWhitelisted() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }

    /**
     * Sets how many preview images a pack row shows and the gap after each; rebinds only when
     * either changes, since the caller runs on every layout pass.
     */
    public void setImageRowSpec(int stickersInARow, int paddingRight) {
        if (maxNumberOfStickersInARow != stickersInARow || paddingRightOfImage != paddingRight) {
            maxNumberOfStickersInARow = stickersInARow;
            paddingRightOfImage = paddingRight;
            notifyDataSetChanged();
        }
    }

    public interface OnAddButtonClickedListener {
        /**
         * action 4 opens the pack's details, action 2 opens it for editing.
         */
        void onAddButtonClicked(StickerPack stickerPack, int action);
    }
}
