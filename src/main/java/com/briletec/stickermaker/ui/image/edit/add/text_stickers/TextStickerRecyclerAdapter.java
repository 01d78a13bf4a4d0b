package com.briletec.stickermaker.ui.image.edit.add.text_stickers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.briletec.stickermaker.R;
import com.briletec.stickermaker.util.GlideApp;

import java.io.File;
import java.util.ArrayList;

public class TextStickerRecyclerAdapter extends RecyclerView.Adapter<TextStickerRecyclerAdapter.ViewHolder> {


    private static final String ASSETS_BASE_PATH = "file:///android_asset";

    public TextStickerRecyclerAdapter(Context context, TextStickerRecyclerAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    Context context;
    ArrayList<String> stickerList;
    TextStickerRecyclerAdapterListener listener;

    public void setStickerList(ArrayList<String> stickerList) {
        this.stickerList = stickerList;
        // notifyDataSetChanged rebinds every visible row, since the whole list was replaced.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TextStickerRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_sticker_recycler_item_layout, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull TextStickerRecyclerAdapter.ViewHolder holder, int position) {
        String sticker = stickerList.get(position);
        System.out.println("textSticker uri.........." + sticker);
        String glideLoadUrl = ASSETS_BASE_PATH + File.separator + sticker;


        GlideApp.with(context)
                .load(glideLoadUrl)
                .into(holder.stickerImg);

        // The click listener is set again on every bind and captures this row's URL, so a recycled
        // holder always reports the sticker it currently shows.
        holder.holderCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.TextStickerRecyclerAdapterListenerInteraction(glideLoadUrl);
            }
        });


    }

    @Override
    public int getItemCount() {
        return stickerList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView stickerImg;
        CardView holderCard;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            stickerImg = itemView.findViewById(R.id.img_view);
            holderCard = itemView.findViewById(R.id.holder);
        }
    }

    public interface TextStickerRecyclerAdapterListener {
        void TextStickerRecyclerAdapterListenerInteraction(String path);
    }
}
