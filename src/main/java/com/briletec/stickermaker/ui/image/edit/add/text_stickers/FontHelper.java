package com.briletec.stickermaker.ui.image.edit.add.text_stickers;

import android.graphics.Typeface;

/**
 * One entry of the font spinner: the name shown and the typeface it stands for.
 */
public class FontHelper {

    private final String name;
    private final Typeface typeface;

    public FontHelper(String name, Typeface typeface) {
        this.name = name;
        this.typeface = typeface;
    }

    public String getName() {
        return name;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
