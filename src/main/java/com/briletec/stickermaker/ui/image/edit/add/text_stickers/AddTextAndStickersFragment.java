/*
 * Lets the user lay text objects and asset stickers over the editor's shared working bitmap, then
 * bakes them into a new bitmap. The working bitmap comes from an activity-scoped view model and
 * goes through Glide into TextAndStickerView. Two hideable bottom sheets feed that view: one edits
 * text (input, font spinner, stroke seek bar, two color swatches) and one lists asset stickers in
 * a grid. The isAddNewTextObject flag is shared by the add-text button, the edit callback and the
 * text watcher, and it decides whether typing creates a new object or edits the selected one.
 * Back, or the apply button, asks whether to apply; on yes, SaveStickersTask draws every item and
 * posts the result to the view model before leaving.
 */
package com.briletec.stickermaker.ui.image.edit.add.text_stickers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.briletec.stickermaker.R;
import com.briletec.stickermaker.ui.image.edit.BitmapUtility;
import com.briletec.stickermaker.ui.image.edit.ImageEditorMainViewModel;
import com.briletec.stickermaker.util.DialogProgressIndicator;
import com.briletec.stickermaker.util.PublicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AddTextAndStickersFragment extends Fragment implements TextStickerRecyclerAdapter.TextStickerRecyclerAdapterListener {


    /**
     * Holds the base image and every text or sticker item; each control in this fragment pushes
     * its value into this view through a setter.
     */
    TextAndStickerView textAndStickerView;
    private ImageView applyBtn;
    private ImageEditorMainViewModel imageEditorViewModel;
    Bitmap sticker;
    /**
     * Created in the positive button of the apply dialog before the save task starts, so that
     * onPostResult can dismiss it.
     */
    Dialog progressDialog;

    LinearLayout addTextSheet;
    BottomSheetBehavior addTextSheetBehavior;
    LinearLayout addStickerSheet;
    BottomSheetBehavior addStickerSheetBehavior;

    private InputMethodManager imm;
    Button addTextBtn;
    Button addStickerBtn;

    View view;

    private EditText mInputText;
    private SeekBar mStrokeSeekBar;
    private ImageView mStrokeColorBtn;
    private ImageView mTextColorSelector;
    private Spinner fontSpin;
    private ColorPicker mColorPicker;
    /**
     * Last color passed to changeTextColor, kept in step with the view's text color.
     */
    private int mTextColor = Color.WHITE;
    /**
     * Upper bound of the stroke seek bar; progress is passed unchanged to setTextStrokeWidth, so
     * stroke widths run from 0 to 150.
     */
    private static final int MAX_STROKE_SIZE = 150;
    /**
     * Raised by the add-text button and lowered by the first non-empty text or by onEdit, so at
     * most one new object is created per press.
     */
    boolean isAddNewTextObject = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.add_text_and_stickers_fragment_layout, container, false);
        // All views and listeners are wired here, before onActivityCreated registers the observer
        // that feeds the bitmap into textAndStickerView.
        iniView(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so this fragment reads and writes the same working bitmap as the
        // rest of the editor.
        imageEditorViewModel = new ViewModelProvider(getActivity()).get(ImageEditorMainViewModel.class);
        // Observed with the view lifecycle owner, so delivery stops when this view is destroyed; a
        // null bitmap is ignored.
        imageEditorViewModel.getWorkingBitmap().observe(getViewLifecycleOwner(), bitmap -> {
            if (bitmap != null) {
                // Loaded through Glide, then turned back into a Bitmap and handed to addBitImage,
                // the same path taken by tapped stickers.
                Glide.with(getActivity())
                        .load(bitmap)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                textAndStickerView.addBitImage(BitmapUtility.drawableToBitmap(resource));
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        });
    }

    private void iniView(View view) {
        textAndStickerView = view.findViewById(R.id.sticker_view);
        applyBtn = view.findViewById(R.id.action_apply_btn);
        addTextSheet = view.findViewById(R.id.add_text_bottom_sheet);
        // Both sheets are made hideable first so the HIDDEN state can be set; each then opens only
        // from its own button or from an edit.
        addTextSheetBehavior = BottomSheetBehavior.from(addTextSheet);
        addTextSheetBehavior.setHideable(true);
        addTextSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        addStickerSheet = view.findViewById(R.id.add_sticker_bottom_sheet);
        addStickerSheetBehavior = BottomSheetBehavior.from(addStickerSheet);
        addStickerSheetBehavior.setHideable(true);
        addStickerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        addTextBtn = view.findViewById(R.id.add_txt_btn);
        addStickerBtn = view.findViewById(R.id.add_sticker_btn);
        textStickerRecycler = view.findViewById(R.id.add_text_sticker_recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), PublicUtil.calculateNoOfColumns(getActivity()));
        textStickerRecycler.setLayoutManager(gridLayoutManager);
        textStickerRecyclerAdapter = new TextStickerRecyclerAdapter(getActivity(), this);
        textStickerRecycler.setAdapter(textStickerRecyclerAdapter);
        // Must run after the adapter is set, because it hands the collected paths to
        // textStickerRecyclerAdapter.
        loadStickerAssets();
        // Clears the text sheet before raising the flag, so the null text set by resetAddTextSheet
        // cannot create an object; a new object appears only on the first typed character.
        addTextBtn.setOnClickListener(view1 -> {
            addStickerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            if (addTextSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                addTextSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            fontSpin.setSelection(0);
            resetAddTextSheet();
            isAddNewTextObject = true;
        });

        addStickerSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                System.out.println("state change of the text st sheet......" + newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        // The text sheet is hidden only when fully expanded, so both sheets are never open
        // together from this button.
        addStickerBtn.setOnClickListener(view1 -> {
            if (addTextSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                addTextSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            if (addStickerSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                addStickerSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        mInputText = view.findViewById(R.id.text_input);
        mTextColorSelector = view.findViewById(R.id.text_color);
        mColorPicker = new ColorPicker(getActivity(), 255, 0, 0);
        textAndStickerView.setEditText(mInputText);
        mTextColorSelector.setColorFilter(mColorPicker.getColor());
        textAndStickerView.setTextColor(mColorPicker.getColor());
        mStrokeSeekBar = view.findViewById(R.id.stroke_seek_bar);
        mStrokeColorBtn = view.findViewById(R.id.stroke_color_btn);
        fontSpin = view.findViewById(R.id.font_sipn);
        textAndStickerView.setEditTextObjectListener(new TextAndStickerView.EditTextObjectListener() {
            @Override
            public void onEdit(TextAndStickerItem item) {
                System.out.println("editing fom fragment.............");
                // Loads the item's stored attributes into the controls; changeTextColor and
                // changeTxtStrokeColor also write them back to the view.
                addTextSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // The text set below edits this item, even after "add text" was pressed.
                isAddNewTextObject = false;
                // Triggers afterTextChanged; with the flag already false, the same text goes back
                // to this item through changeText.
                mInputText.setText(item.displayTxt);
                fontSpin.setSelection(item.getTextObjectAttributes().getFontPlace());
                // setProgress alone does not reach the view, because only onStopTrackingTouch
                // forwards the width.
                mStrokeSeekBar.setProgress(item.getTextObjectAttributes().getStrokeWidth());
                changeTextColor(item.getTextObjectAttributes().getTextColor());
                changeTxtStrokeColor(item.getTextObjectAttributes().getStrokeColor());
            }

            @Override
            public void onDelete(TextAndStickerItem item) {
                resetAddTextSheet();
                addTextSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }

            @Override
            public void hideTextEditor(boolean isHidden) {
                // Only a true value hides and resets the sheet; false leaves it as it is.
                if (isHidden) {
                    resetAddTextSheet();
                    addTextSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }
        });
        // The max is set before the progress so the progress is held within 0..150.
        mStrokeSeekBar.setMax(MAX_STROKE_SIZE);
        mStrokeSeekBar.setProgress(0);
        mStrokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The width is sent only when the thumb is released, not on each move, so
                // programmatic setProgress calls in resetAddTextSheet and onEdit do not change the
                // view's width.
                textAndStickerView.setTextStrokeWidth(seekBar.getProgress());
            }
        });
        textAndStickerView.setTextStrokeWidth(mStrokeSeekBar.getProgress());

        // Both swatches share one mColorPicker; each open rebinds its OK button, so the chooser
        // opened last decides whether stroke or text color is applied.
        mStrokeColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mColorPicker.show();
                // Looked up after show() so that the dialog's content view is in place.
                Button okColor = mColorPicker.findViewById(R.id.okColorButton);
                okColor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeTxtStrokeColor(mColorPicker.getColor());
                        mColorPicker.dismiss();

                    }
                });

            }
        });
        mTextColorSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mColorPicker.show();
                Button okColor = mColorPicker.findViewById(R.id.okColorButton);
                okColor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeTextColor(mColorPicker.getColor());
                        mColorPicker.dismiss();

                    }
                });
            }
        });
        // Starts the sheet with black text and a red stroke, in both the swatches and the view.
        iniColorPickers();
        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Null or empty text is ignored, so clearing the field, as resetAddTextSheet does,
                // leaves the item's text unchanged.
                if (s != null && !s.toString().isEmpty()) {
                    // the first typed character after "add text" creates the new text object
                    if (isAddNewTextObject) {
                        textAndStickerView.createAddNewTextObj();
                        isAddNewTextObject=false;
                        // The first font is applied directly as well, because selecting a position
                        // that is already selected may not call onItemSelected.
                        fontSpin.setSelection(0);
                        textAndStickerView.setTextFont(0, ((FontHelper) fontSpin.getItemAtPosition(0)).getTypeface());
                    }
                    // Goes to whichever object the view treats as current: the one just created,
                    // or the one opened through onEdit.
                    textAndStickerView.changeText(s.toString());
                }
            }
        });

        // List order fixes the font positions; setTextFont stores the position and onEdit restores
        // it with setSelection, so reordering changes the font shown for existing items.
        ArrayList<FontHelper> fontsList = new ArrayList<FontHelper>();
        fontsList.add(new FontHelper("Montserrat Medium", ResourcesCompat.getFont(getActivity(), R.font.montserrat_medium)));
        fontsList.add(new FontHelper("Righteous-Regular", ResourcesCompat.getFont(getActivity(), R.font.righteous_regular)));
        fontsList.add(new FontHelper("SulphurPoint-Bold", ResourcesCompat.getFont(getActivity(), R.font.sulphur_point_bold)));
        fontsList.add(new FontHelper("Ubuntu Bold", ResourcesCompat.getFont(getActivity(), R.font.ubuntu_bold)));
        fontsList.add(new FontHelper("Ubuntu Light", ResourcesCompat.getFont(getActivity(), R.font.ubuntu_light)));
        fontsList.add(new FontHelper("Domine-Bold", ResourcesCompat.getFont(getActivity(), R.font.domine_bold)));
        fontsList.add(new FontHelper("Lobster-Regular", ResourcesCompat.getFont(getActivity(), R.font.lobster_regular)));
        fontsList.add(new FontHelper("Astro 11 ", ResourcesCompat.getFont(getActivity(), R.font.astro_11_sinhala)));
        fontsList.add(new FontHelper("FM Samantha", ResourcesCompat.getFont(getActivity(), R.font.fm_samantha_x)));
        fontsList.add(new FontHelper("Sara Baron", ResourcesCompat.getFont(getActivity(), R.font.sara_baron)));
        fontsList.add(new FontHelper("Dilki", ResourcesCompat.getFont(getActivity(), R.font.dilki)));
        fontsList.add(new FontHelper("FM Basuru", ResourcesCompat.getFont(getActivity(), R.font.fm_basuru)));
        fontsList.add(new FontHelper("BalooThambi-Regular", ResourcesCompat.getFont(getActivity(), R.font.baloo_thambi_regular)));
        fontsList.add(new FontHelper("MeeraInimai-Regular", ResourcesCompat.getFont(getActivity(), R.font.meera_inimai)));
        setSpinnerItems(fontsList, fontSpin);
        fontSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FontHelper fontHelper = (FontHelper) parent.getAdapter().getItem(position);
                // Passes both the position, kept for later restore, and the typeface that is
                // actually drawn.
                textAndStickerView.setTextFont(position, fontHelper.getTypeface());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Routed through the back dispatcher so that applying goes through the same confirmation
        // dialog as the back key.
        applyBtn.setOnClickListener(view1 -> {
            PublicUtil.dismissKeyboard(getActivity());
            requireActivity().onBackPressed();
        });
        // Both buttons disable the callback before the activity's onBackPressed is called again,
        // so that call goes to the default back handling and does not reopen this dialog.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                new MaterialAlertDialogBuilder(getActivity())
                        .setTitle("Do you need to apply the changes")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setEnabled(false);
                                DialogProgressIndicator progressIndicator = new DialogProgressIndicator(getActivity(), false);
                                progressDialog = progressIndicator.getDialog();
                                progressDialog.show();
                                // Leaving is deferred to onPostResult, which runs only once the
                                // baked bitmap exists.
                                new SaveStickersTask(getActivity(), textAndStickerView).execute();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setEnabled(false);
                                requireActivity().onBackPressed();
                            }
                        }).show();

            }
        };
        // Tied to the view lifecycle owner, so the callback is removed when this fragment's view
        // is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), onBackPressedCallback);


    }

    RecyclerView textStickerRecycler;
    TextStickerRecyclerAdapter textStickerRecyclerAdapter;

    /**
     * Scans the asset folders type1 through type8 (i runs from 1 while below 9) and collects paths
     * such as "type3/name". A folder whose listing throws IOException is skipped, and the others
     * are still loaded.
     */
    private void loadStickerAssets() {
        ArrayList<String> stickerNameList = new ArrayList<>();
        for (int i = 1; i < 9; i++) {
            System.out.println("loading text stickers......." + i);
            String stickerFileName = null;
            try {
                stickerFileName = "type" + i;
                for (String stickerPathIterator : getActivity().getAssets().list(stickerFileName)) {
                    String stickerPath = stickerFileName + "/" + stickerPathIterator;

                    stickerNameList.add(stickerPath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        System.out.println("setting the sticker to recycler......size.." + stickerNameList.size());
        textStickerRecyclerAdapter.setStickerList(stickerNameList);
    }

    /**
     * Resets colors, stroke and text; the null text passes through the watcher without effect
     * because it is empty.
     */
    private void resetAddTextSheet() {
        iniColorPickers();
        mStrokeSeekBar.setProgress(0);
        mInputText.setText(null);

    }

    private void iniColorPickers() {
        // The final filter values come from the two change calls below, which also update the
        // view.
        mTextColorSelector.setColorFilter(Color.BLACK);
        mTextColorSelector.setColorFilter(Color.RED);
        changeTextColor(Color.BLACK);
        changeTxtStrokeColor(Color.RED);
    }

    private void changeTxtStrokeColor(int color) {
        System.out.println("st color.........................." + color);
        mStrokeColorBtn.setColorFilter(color);
        textAndStickerView.setTxtStrokeColor(color);
    }

    private void changeTextColor(int textColor) {
        mTextColor = textColor;
        mTextColorSelector.setColorFilter(textColor);
        textAndStickerView.setTextColor(mTextColor);
    }

    /**
     * Raw ArrayList; the spinner's items must be FontHelper, because both the watcher and
     * onItemSelected cast them.
     */
    private void setSpinnerItems(ArrayList st, Spinner spinner) {
        FontSpinnerAdapter adapter = new FontSpinnerAdapter(getActivity(), R.layout.font_spinner_listitems_layout, st);
        spinner.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void TextStickerRecyclerAdapterListenerInteraction(String stickerFileAssetPath) {
        Glide.with(getActivity())
                .load(stickerFileAssetPath)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        textAndStickerView.addBitImage(BitmapUtility.drawableToBitmap(resource));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
        // Half-expanded rather than hidden, so the new sticker shows while the grid stays open for
        // more picks.
        addStickerSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
    }

    private final class SaveStickersTask extends StickerTask {
        public SaveStickersTask(Context activity, TextAndStickerView stickerView) {
            super(activity, stickerView);
        }

        @Override
        public void handleImage(Canvas canvas, Matrix m) {

            // LinkedHashMap iterates in insertion order, so items are drawn in the order they were
            // added and later items paint over earlier ones.
            LinkedHashMap<Integer, TextAndStickerItem> bank = textAndStickerView.getBank();
            for (Integer key : bank.keySet()) {
                TextAndStickerItem item = bank.get(key);
                // bitmap objects take the image matrix; text is redrawn under its translation and scale
                if (item.getObjType() == 1) {
                    // postConcat changes item.matrix in place; onPostResult clears the view right
                    // after, so the changed matrices are not reused.
                    item.matrix.postConcat(m);
                    canvas.drawBitmap(item.bitmap, item.matrix, null);
                } else {
                    // Only translation and scale are read from m, so any rotation or skew in m is
                    // not applied to text. For example, with scale 2 and translation (10, 20),
                    // text laid out at x 50 lands at 10 + 2 × 50 = 110. The translation is
                    // truncated to int.
                    float[] values = new float[9];
                    m.getValues(values);
                    int tx = (int) values[Matrix.MTRANS_X];
                    int ty = (int) values[Matrix.MTRANS_Y];
                    float sx = values[Matrix.MSCALE_X];
                    float sy = values[Matrix.MSCALE_Y];
                    // save and restore keep this item's translate and scale from carrying over to
                    // the next item.
                    canvas.save();
                    canvas.translate(tx, ty);
                    canvas.scale(sx, sy);
                    item.drawText(canvas, item.layout_x, item.layout_y, item.textScale, item.rotateAngle);
                    canvas.restore();
                }
            }
        }

        @Override
        public void onPostResult(Bitmap result) {
            // Clears the items, publishes the baked bitmap to the shared view model and closes the
            // progress dialog. With the back callback already disabled, onBackPressed then uses
            // the default back handling.
            textAndStickerView.clear();
            imageEditorViewModel.setWorkingBitmap(result);
            progressDialog.dismiss();
            requireActivity().onBackPressed();
        }
    }
}
