/*
 * Immutable holder of four int settings: font position, stroke width, text colour and stroke
 * colour. The constructor fixes them and the getters read them back, with no other state.
 */
package com.briletec.stickermaker.ui.image.edit.add.text_stickers;

/**
 * The text item's settings that the text sheet shows again when the item is edited.
 */
public class TextObjectAttributes {

    private final int fontPlace;
    private final int strokeWidth;
    /**
     * Colours are kept as the plain ints passed in; nothing here checks or converts them.
     */
    private final int textColor;
    private final int strokeColor;

    public TextObjectAttributes(int fontPlace, int strokeWidth, int textColor, int strokeColor) {
        this.fontPlace = fontPlace;
        this.strokeWidth = strokeWidth;
        this.textColor = textColor;
        this.strokeColor = strokeColor;
    }

    public int getFontPlace() {
        return fontPlace;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
