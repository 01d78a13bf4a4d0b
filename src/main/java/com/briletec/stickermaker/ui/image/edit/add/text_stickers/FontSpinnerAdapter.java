/*
 * Spinner adapter for FontHelper entries. The closed spinner and every dropdown row go through
 * fontRow, so each font name is drawn in its own typeface.
 */
package com.briletec.stickermaker.ui.image.edit.add.text_stickers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.briletec.stickermaker.R;

import java.util.ArrayList;

/**
 * Spinner adapter that shows each font's name written in its own typeface.
 */
public class FontSpinnerAdapter extends ArrayAdapter<FontHelper> {

    /**
     * The row layout, which must contain a TextView with id font_name_txt; fontRow inflates it
     * itself.
     */
    private final int layout;

    public FontSpinnerAdapter(Context context, int layout, ArrayList<FontHelper> fonts) {
        super(context, layout, fonts);
        this.layout = layout;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return fontRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return fontRow(position, convertView, parent);
    }

    private View fontRow(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; its text and typeface are still set again below, so it never
        // keeps another font.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        TextView name = row.findViewById(R.id.font_name_txt);
        // getItem returns the entry at this position in the list passed to the constructor.
        FontHelper font = getItem(position);
        name.setText(font.getName());
        name.setTypeface(font.getTypeface());
        return row;
    }
}
