/*
 * Feeds a RecyclerView list of stickers for a custom pack, loading each image with Glide and
 * passing edit and delete taps to a listener. The owner supplies the list through setStickers. The
 * adapter stores that reference directly and does not notify itself, so the caller must refresh
 * the adapter after setting or changing the list.
 */
package com.briletec.stickermaker.ui.custom.pack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briletec.stickermaker.R;
import com.briletec.stickermaker.ui.sticker.model.Sticker;
import com.briletec.stickermaker.util.AppConst;
import com.briletec.stickermaker.util.GlideApp;

import java.util.ArrayList;

public class CreateCustomPackFragRecyclerAdapter extends RecyclerView.Adapter<CreateCustomPackFragRecyclerAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount returns zero before setStickers is called.
     */
    ArrayList<Sticker> stickers = new ArrayList<>();
    Context context;
    CreateCustomPackFragRecyclerAdapterListener listener;

    public CreateCustomPackFragRecyclerAdapter(Context context,CreateCustomPackFragRecyclerAdapterListener listener) {
        this.context = context;
        this.listener=listener;
    }

    public void setStickers(ArrayList<Sticker> stickers) {
        this.stickers = stickers;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.create_custom_pack_recycler_item_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final Sticker sticker = stickers.get(position);
        String path;

       // A saved file path takes priority; the original URI is used only when no saved copy
       // exists.
       if (sticker.getSavedFileUrl() != null)
            path = sticker.getSavedFileUrl();

        else
            path = sticker.getActualFileUri();

        GlideApp.with(context).load(path).centerCrop().into(holder.img);

        // Each handler captures the sticker and position from this binding and passes them to the
        // listener, along with an AppConst code that tells edit apart from delete.
        holder.actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCreateCustomPackFragRecyclerAdapterInteraction(sticker,position, AppConst.BTN_ACTION_EDIT);
            }
        });

        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCreateCustomPackFragRecyclerAdapterInteraction(sticker,position, AppConst.BTN_ACTION_DELETE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView img;
        public final FrameLayout actionBtn;
        public final FrameLayout deleteBtn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img_view);
            actionBtn = itemView.findViewById(R.id.action_btn);
            deleteBtn = itemView.findViewById(R.id.delete_btn);
        }

    }

    /**
     * Implemented by the owner to handle the buttons; btnActionType is either
     * AppConst.BTN_ACTION_EDIT or AppConst.BTN_ACTION_DELETE.
     */
    public interface CreateCustomPackFragRecyclerAdapterListener
    {
        void onCreateCustomPackFragRecyclerAdapterInteraction(Sticker sticker,int position,int btnActionType);
    }

}
