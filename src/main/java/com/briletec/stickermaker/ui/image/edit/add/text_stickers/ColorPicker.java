package com.briletec.stickermaker.ui.image.edit.add.text_stickers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.briletec.stickermaker.R;

/**
 * Dialog with a red, a green and a blue bar (0..255 each) and a preview of the colour they make.
 * The caller sets the listener of the {@code okColorButton} after show() and reads getColor().
 */
public class ColorPicker extends Dialog implements SeekBar.OnSeekBarChangeListener {

    private int red;
    private int green;
    private int blue;
    private View colorView;

    public ColorPicker(Activity activity, int red, int green, int blue) {
        super(activity);
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker_dialog_layout);
        colorView = findViewById(R.id.color_preview);
        initBar(R.id.red_seek_bar, red);
        initBar(R.id.green_seek_bar, green);
        initBar(R.id.blue_seek_bar, blue);
        colorView.setBackgroundColor(getColor());
    }

    private void initBar(int id, int value) {
        SeekBar bar = findViewById(id);
        bar.setMax(255);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(this);
    }

    /**
     * The colour the bars show now, fully opaque.
     */
    public int getColor() {
        return Color.rgb(red, green, blue);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        if (id == R.id.red_seek_bar) {
            red = progress;
        } else if (id == R.id.green_seek_bar) {
            green = progress;
        } else if (id == R.id.blue_seek_bar) {
            blue = progress;
        }
        colorView.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
