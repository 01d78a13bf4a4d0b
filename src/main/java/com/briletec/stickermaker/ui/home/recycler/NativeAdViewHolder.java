package com.briletec.stickermaker.ui.home.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.briletec.stickermaker.R;

/**
 * Holds one native ad row; the headline view is registered with the ad view so the ad SDK
 * tracks it.
 */
class NativeAdViewHolder extends RecyclerView.ViewHolder {

    final UnifiedNativeAdView adView;
    final TextView headlineView;

    NativeAdViewHolder(@NonNull View itemView) {
        super(itemView);
        adView = itemView.findViewById(R.id.native_ad_view);
        headlineView = itemView.findViewById(R.id.ad_headline);
        adView.setHeadlineView(headlineView);
    }
}
