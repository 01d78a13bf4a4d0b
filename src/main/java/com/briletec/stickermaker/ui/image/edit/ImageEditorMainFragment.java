/*
 * Runs the main image editing screen, where the user cuts, erases or crops a picture shown in an
 * ImageEditView inside a pan, zoom and rotate gesture frame. Edit results and the undo and redo
 * stacks are kept in a view model shared across the activity, and LiveData observers push them
 * back into the edit view, so the screen can leave for the crop or text and sticker screens and
 * return. A local LiveData holds the selected tool. Switching tools or leaving while a cut or
 * erase is pending opens a confirmation dialog that applies it through the view model. Saving or
 * pressing back asks for confirmation, shows an interstitial ad if one loaded, then hands the
 * bitmap to the view model to save.
 */
package com.briletec.stickermaker.ui.image.edit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.briletec.stickermaker.R;
import com.briletec.stickermaker.models.AdsVisibility;
import com.briletec.stickermaker.util.DialogProgressIndicator;
import com.briletec.stickermaker.util.IndicatorsUtil;
import com.briletec.stickermaker.util.PublicUtil;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayDeque;

public class ImageEditorMainFragment extends Fragment {

    /**
     * Upper bound of the eraser seek bar; initialSettings sets the bar's max to this and its
     * starting value to a third of it.
     */
    private static final int MAX_ERASER_SIZE = 150;

    /**
     * Largest zoom factor the gesture frame allows, set in activateGestureView.
     */
    private static final float MAX_ZOOM = 4f;

    private ImageEditorMainViewModel mViewModel;
    /**
     * Marks a pending move to the text and sticker screen in nextAction, and is also the value
     * posted as the apply-complete state when nothing needs applying first.
     */
    private static final int ACTION_ADD_STICKER_TEXT = 7;

    private MaterialButtonToggleGroup editActionBtnGroup;
    private SeekBar eraseSizeBar;

    ImageEditView imageEditView;
    ImageView actionApplyBtn;
    MaterialButton freeCutBtn;
    MaterialButton eraseBtn;
    MaterialButton cropBtn;
    private LinearLayout eraseSizeBarHolder;

    private GestureFrameLayout gestureView;
    private CropImageView cropImageView;
    /**
     * Set to false here and not changed anywhere in this class.
     */
    boolean isZooming = false;

    private ImageView sweepFab;
    private ConstraintLayout unReBtnHolder;
    private ImageView undoCard;
    private ImageView redoCard;
    private ImageView resetBtn;
    private ImageView saveBtn;

    Button addTxtAndStickersBtn;
    View view;

    /**
     * Holds ACTION_ADD_STICKER_TEXT while a move to the text and sticker screen waits for pending
     * edits to be applied; null when nothing is waiting.
     */
    private Integer nextAction;

    /**
     * Last rotation reported by the gesture controller, passed to the cut and erase calls; it
     * stays null until the first gesture state change.
     */
    private Float gestureRotation;

    private InterstitialAd mInterstitialAd;

    /**
     * Becomes true once a save starts and is never set back to false, so later working-bitmap
     * updates stop reaching the edit view.
     */
    private boolean isSaveAndGoBackStatus = false;

    public static ImageEditorMainFragment newInstance() {
        return new ImageEditorMainFragment();
    }

    /**
     * Currently selected edit tool; its observer in initView forwards each change to setEditAction
     * and shows or hides the eraser size bar.
     */
    MutableLiveData<Integer> editActionMutable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("ImageEditorMainFragment.onCreate");
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and all listeners are wired before onActivityCreated creates the
        // view model, so listener code that uses mViewModel depends on that later step having run.
        view=inflater.inflate(R.layout.image_editor_main_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so the crop and text and sticker screens share this instance and
        // their results come back through the LiveData observed below.
        mViewModel = new ViewModelProvider(getActivity()).get(ImageEditorMainViewModel.class);
        mViewModel.getImageUri().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String uri) {
                if (uri != null) {
                    // Each non-null URI starts a new Glide load that replaces the edit view's
                    // source bitmap.
                    setEditingImg(uri);
                }
            }
        });
        mViewModel.getWorkingBitmap().observe(getViewLifecycleOwner(), new Observer<Bitmap>() {
            @Override
            public void onChanged(Bitmap bitmap) {
                if (bitmap != null) {
                    System.out.println("working bit change............................"+isSaveAndGoBackStatus);
                    // Skipped after a save has started, because saveImageToLocal pushes the
                    // current bitmap into the view model and would otherwise feed it straight back
                    // into the edit view.
                    if(isSaveAndGoBackStatus==false)
                        imageEditView.setWorkingBitmap(bitmap);
                }
            }
        });
        mViewModel.getUndoStateObjs().observe(getViewLifecycleOwner(), new Observer<ArrayDeque<EditStateObj>>() {
            @Override
            public void onChanged(ArrayDeque<EditStateObj> undoStateObjs) {
                if (undoStateObjs != null) {
                    // Restores the undo stack that storeHistoryStates saved before this screen
                    // navigated away.
                    imageEditView.setUndoStateObjs(undoStateObjs);
                }
            }
        });
        mViewModel.getRedoStateObjs().observe(getViewLifecycleOwner(), new Observer<ArrayDeque<EditStateObj>>() {
            @Override
            public void onChanged(ArrayDeque<EditStateObj> redoStateObjs) {
                if (redoStateObjs != null) {
                    imageEditView.setRedoStateObjs(redoStateObjs);
                }
            }
        });
        mViewModel.getAdsVisibilityType().observe(getViewLifecycleOwner(), new Observer<AdsVisibility>() {
            @Override
            public void onChanged(AdsVisibility adsVisibility) {
                // An ad is loaded only when the value is null; for any non-null setting
                // mInterstitialAd stays null and showAds does nothing.
                if(adsVisibility==null){
                    loadInterstitialAds();
                }

            }
        });
        mViewModel.applyActionCompleteState.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer applyActionState) {
                // Navigation happens only if a move to text and stickers is still waiting;
                // answering No in the apply dialog clears nextAction, so a later completion on
                // that path does not navigate.
                if(applyActionState!=null && nextAction!=null && nextAction==ACTION_ADD_STICKER_TEXT){
                    System.out.println("ACTION_ADD_STICKER_TEXT.............");
                    // Cleared first so that a repeated delivery of the same state cannot navigate
                    // a second time.
                    nextAction=null;
                    // The view model gets the latest bitmap and history before leaving, so the
                    // next screen works on the current image and the history survives the return.
                    mViewModel.setWorkingBitmap(imageEditView.getWorkingBitmap());

                    storeHistoryStates();
                    Navigation.findNavController(editActionBtnGroup).
                            navigate(R.id.action_imageEditorMainFragment_to_addTextAndStickersFragment);
                }
            }
        });
    }




    private void loadInterstitialAds() {

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

    }

    private void initView(View view) {
        editActionMutable=new MutableLiveData<>();
        unReBtnHolder=view.findViewById(R.id.un_re_btn_holder);
        undoCard=view.findViewById(R.id.undo_card);
        redoCard=view.findViewById(R.id.redo_card);
        sweepFab=view.findViewById(R.id.sweep_fab);
        addTxtAndStickersBtn=view.findViewById(R.id.add_txt_btn);
        resetBtn=view.findViewById(R.id.reset_btn);
        saveBtn=view.findViewById(R.id.save_btn);
        imageEditView=view.findViewById(R.id.free_hand_img);
        editActionBtnGroup=view.findViewById(R.id.edit_action_btn_group);
        freeCutBtn=view.findViewById(R.id.free_cut_btn);
        eraseBtn=view.findViewById(R.id.erase_btn);
        cropBtn=view.findViewById(R.id.crop_btn);
        gestureView=view.findViewById(R.id.gesture_view);
        actionApplyBtn=view.findViewById(R.id.action_apply_btn);
        eraseSizeBarHolder=view.findViewById(R.id.erase_size_bar_holder);
        eraseSizeBar=view.findViewById(R.id.erase_size_bar);

        eraseSizeBarHolder.setVisibility(View.INVISIBLE);
        // With single selection, checking one tool unchecks the one that was checked before, so
        // the listener below also sees isChecked set to false for the old button.
        editActionBtnGroup.setSingleSelection(true);
        // the tag keeps the last seen visibility of the apply button
        actionApplyBtn.setTag(actionApplyBtn.getVisibility());

        // On each layout pass this logs the apply button's visibility and copies it into the tag
        // whenever the two differ.
        actionApplyBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int visibility = actionApplyBtn.getVisibility();

                if (actionApplyBtn.getVisibility() == View.VISIBLE){
                    System.out.println("apply visible..........");
                }
                else {
                    System.out.println("Apply invisible..........");
                }


                if ((Integer)actionApplyBtn.getTag() != visibility ) {
                    actionApplyBtn.setTag(actionApplyBtn.getVisibility());
                }
            }
        });

        eraseSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The width is applied only when the thumb is released, not on each step of a
                // drag, and lies between 0 and MAX_ERASER_SIZE.
                imageEditView.setEraseStrokeWidth(seekBar.getProgress());
            }
        });
        addTxtAndStickersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the check, so the apply-complete observer knows a move to text
                // and stickers is waiting.
                nextAction=ACTION_ADD_STICKER_TEXT;
                isPreviousActionNeedToApply();
            }
        });
        editActionBtnGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {

                if (isChecked) {
                    if (checkedId == freeCutBtn.getId()) {
                        editActionMutable.setValue(ImageEditView.ACTION_FREE_CUT);
                        actionApplyBtn.setVisibility(View.VISIBLE);
                        unReBtnHolder.setVisibility(View.VISIBLE);
                    } else if (checkedId == eraseBtn.getId()) {
                        editActionMutable.setValue(ImageEditView.ACTION_ERASE);
                        actionApplyBtn.setVisibility(View.VISIBLE);
                        unReBtnHolder.setVisibility(View.VISIBLE);


                    } else if (checkedId == cropBtn.getId()) {

                        // When the crop button is checked while this view model flag is set, free
                        // cut is checked instead of opening the crop screen again and the flag is
                        // cleared, so only one such re-check is absorbed.
                        if (mViewModel.isBackFromCropFragment) {
                            editActionBtnGroup.check(freeCutBtn.getId());
                            mViewModel.isBackFromCropFragment = false;
                        } else {

                            // The bitmap and history are saved before leaving for the crop screen
                            // so they can be restored when this screen is shown again.
                            mViewModel.setWorkingBitmap(imageEditView.getWorkingBitmap());

                            storeHistoryStates();
                            NavHostFragment.findNavController(ImageEditorMainFragment.this).navigate(R.id.action_imageEditorMainFragment_to_cropFragment);
                        }


                    }
                } else {
                    // Tool controls are hidden only when no button is left checked; when another
                    // tool replaced the unchecked one, they stay visible.
                    if (editActionBtnGroup.getCheckedButtonId() == View.NO_ID) {
                        actionApplyBtn.setVisibility(View.GONE);
                        unReBtnHolder.setVisibility(View.GONE);
                    }
                }
            }
        });

        // LiveData calls this observer only while the view lifecycle is started, so the tool set
        // by initialSettings takes effect once the screen starts.
        editActionMutable.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                if (value != null && imageEditView != null) {
                    setEditAction(value);

                    if (value == ImageEditView.ACTION_ERASE) {
                        eraseSizeBarHolder.setVisibility(View.VISIBLE);
                    } else {
                        eraseSizeBarHolder.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });




        actionApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int action;
                if (editActionMutable.getValue() != null) {
                    action = editActionMutable.getValue();
                } else {
                    // 0 is the value setEditAction treats as no tool, and it matches neither
                    // branch below, so a tap without a tool applies nothing.
                    action = 0;
                }

                if (action == ImageEditView.ACTION_FREE_CUT) {

                    mViewModel.freeCropTheImage(getActivity(), imageEditView, gestureRotation);
                    // After an apply the gesture transform returns to its default state, so the
                    // next edit starts at the default zoom and rotation.
                    gestureView.getController().resetState();

                } else if (action == ImageEditView.ACTION_ERASE) {


                    mViewModel.eraseTheImage(getActivity(), imageEditView, gestureRotation);
                    gestureView.getController().resetState();

                }


            }
        });

        gestureView.getController().addOnStateChangeListener(new GestureController.OnStateChangeListener() {
            @Override
            public void onStateChanged(State state) {
                System.out.println("zoom change....." + state.toString());
                System.out.println("rotation from state change......" + gestureView.getRotation());

                // The rotation is kept for the next cut or erase apply, and the zoom factor is
                // handed to the edit view on every gesture change.
                gestureRotation = state.getRotation();
                imageEditView.setZoomSize(state.getZoom());
            }

            @Override
            public void onStateReset(State oldState, State newState) {

            }
        });

        undoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageEditView.undo();
            }
        });

        redoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageEditView.redo();
            }
        });
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageEditView.resetSrcImg();
            }
        });
        sweepFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageEditView.sweepTheCanvas();

            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before the confirmation dialog appears.
                PublicUtil.dismissKeyboard(getActivity());
                new MaterialAlertDialogBuilder(getActivity())
                        .setTitle("Done Editing and Save Image ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The ad is shown only if one was loaded; the save below runs
                                // either way.
                                showAds();
                                saveImageToLocal(true);
                                dialog.dismiss();

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }).show();
            }
        });
        imageEditView.setPointOnTheCanvasListener(new ImageEditView.CheckPointOnTheCanvas() {
            @Override
            public void changes(boolean isPoint) {
                if (isPoint) {
                    sweepFab.setVisibility(View.VISIBLE);
                } else {
                    sweepFab.setVisibility(View.GONE);
                }
            }
        });
        // Tied to the view lifecycle, so the callback is removed with the view; while it is
        // enabled it takes over the default back behaviour.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                new MaterialAlertDialogBuilder(getActivity())
                        .setTitle("Do You Need To Save The Changes?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showAds();
                                saveImageToLocal(true);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Closes the whole activity without saving.
                                getActivity().finish();
                            }
                        }).show();
            }
        });

        initialSettings();

    }


    /**
     * Called from the text and sticker button. A free cut counts as pending when the first element
     * of its cut pair is non-null and non-empty, and an erase counts as pending when a new erase
     * path exists. If nothing is pending, the complete state is posted at once; otherwise the
     * dialog gets the current action as both arguments, so the tool stays the same after applying.
     */
    private void isPreviousActionNeedToApply() {
        EditStateObj editStateObj = imageEditView.workingEditStateObj;
        if (imageEditView.getEditAction() == ImageEditView.ACTION_FREE_CUT) {
            if (editStateObj.getFreeCutObj().first != null && !editStateObj.getFreeCutObj().first.isEmpty()) {
                applyChangeConfDialog(imageEditView.getEditAction(), imageEditView.getEditAction());
            } else {
                mViewModel.setApplyActionCompleteState(ACTION_ADD_STICKER_TEXT);
            }

        } else if (imageEditView.getEditAction() == ImageEditView.ACTION_ERASE) {

            if (editStateObj == null || !editStateObj.isNewErasePath) {
                mViewModel.setApplyActionCompleteState(ACTION_ADD_STICKER_TEXT);
            } else {
                applyChangeConfDialog(imageEditView.getEditAction(), imageEditView.getEditAction());
            }

        } else {
            mViewModel.setApplyActionCompleteState(ACTION_ADD_STICKER_TEXT);
        }
    }
    /**
     * Decides whether a tool change can happen at once or needs the apply dialog. For example,
     * switching from free cut to erase with a non-empty cut path opens the dialog, but the same
     * switch with an empty path calls setAction straight away. Asking for the current tool again,
     * or for 0, always goes straight to setAction.
     */
    public void setEditAction(int nextEditAction) {
        EditStateObj editStateObj = imageEditView.workingEditStateObj;
        // pending cut or erase changes have to be confirmed before switching
        if (nextEditAction != 0 && nextEditAction != imageEditView.getEditAction()) {
            if (imageEditView.getEditAction() == ImageEditView.ACTION_FREE_CUT) {
                if (editStateObj.getFreeCutObj().first != null && !editStateObj.getFreeCutObj().first.isEmpty()) {
                    applyChangeConfDialog(imageEditView.getEditAction(), nextEditAction);
                } else {
                    imageEditView.setAction(nextEditAction);
                }

            } else if (imageEditView.getEditAction() == ImageEditView.ACTION_ERASE) {

                if (editStateObj == null || !editStateObj.isNewErasePath) {
                    imageEditView.setAction(nextEditAction);
                } else {
                    applyChangeConfDialog(imageEditView.getEditAction(), nextEditAction);
                }

            } else {
                imageEditView.setAction(nextEditAction);
            }
        } else {
            imageEditView.setAction(nextEditAction);
        }
    }

    /**
     * The dialog is made non-cancelable after show(), so the user has to answer. "No" keeps the
     * pending changes and the current action, and drops a requested move to text and stickers.
     * "Yes" sets the next action first and then applies the pending cut or erase.
     */
    private void applyChangeConfDialog(final int currentAction, final int nextEditAction) {
        new AlertDialog.Builder(getActivity())
                .setMessage("Do you Want to Apply Changes to image?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // The edit view's action is moved to the requested tool before the pending
                        // cut or erase is applied.
                        imageEditView.setEditAction(nextEditAction);
                        if (currentAction == ImageEditView.ACTION_FREE_CUT) {

                            mViewModel.freeCropTheImage(getActivity(), imageEditView, gestureRotation);
                            gestureView.getController().resetState();

                        } else if (currentAction == ImageEditView.ACTION_ERASE) {

                            // Tells the edit view that this erase is applied as part of a tool
                            // switch.
                            imageEditView.isMovingToNextEditAction = true;
                            mViewModel.eraseTheImage(getActivity(), imageEditView, gestureRotation);
                            gestureView.getController().resetState();

                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Drops any waiting move to text and stickers; the pending cut or erase
                        // stays in the edit view.
                        nextAction = null;
                    }
                })
                .show()
                .setCancelable(false);
    }

    /**
     * Does nothing when no ad was loaded, for example when loadInterstitialAds never ran.
     */
    private void showAds() {

        if(mInterstitialAd!=null){
            mInterstitialAd.show();
        }
    }

    /**
     * Saves the working bitmap. If it is null, the bitmap of the newest undo state is saved
     * instead, and if that state has no bitmap or the undo stack is empty, a snackbar asks the
     * user to reload. The flag is passed through unchanged to the view model's save.
     */
    private void saveImageToLocal(boolean isBackPressed) {

        Bitmap bitmap = imageEditView.getWorkingBitmap();
        // The flag is set before the view model update below, so the working-bitmap observer
        // ignores the bitmap that is being pushed.
        isSaveAndGoBackStatus = true;
        // Called even when the bitmap is null, so the view model's working bitmap then becomes
        // null.
        mViewModel.setWorkingBitmap(bitmap);
        if (bitmap != null) {
            System.out.println("working bitmap not null and save to local......");
            mViewModel.saveImageToLocal(getActivity(), bitmap, isBackPressed);
        } else {
            System.out.println("working bitmap  null ......");
            if(!imageEditView.undoStateObjs.isEmpty()){
                // peekLast gives the tail of the deque, which the edit view is taken to use as its
                // newest undo state.
                EditStateObj undoEditStateObj = imageEditView.undoStateObjs.peekLast();
                if(undoEditStateObj.bitmap!=null){
                    System.out.println("working bitmap  null save last undo bitmap......");
                    mViewModel.saveImageToLocal(getActivity(), undoEditStateObj.bitmap, isBackPressed);
                }else{
                    System.out.println("working bitmap  null and undo bitmap null......");
                    IndicatorsUtil.showSnack("Sorry cannot get the editing image, Please reload", getActivity());
                }
            }else{
                IndicatorsUtil.showSnack("Sorry cannot get the editing image, Please reload", getActivity());
            }
        }
    }
    /**
     * Copies the edit view's undo and redo stacks into the view model, so the observers in
     * onActivityCreated can hand them to the edit view when this screen's view is created again.
     */
    private void storeHistoryStates() {
        mViewModel.setUndoStateObjs(imageEditView.getUndoStateObjs());
        mViewModel.setRedoStateObjs(imageEditView.getRedoStateObjs());
    }

    /**
     * Runs at the end of initView. The eraser range becomes 0 to 150 with a start value of 150 / 3
     * = 50, and the width of 50 is pushed to the edit view at once, because the seek bar listener
     * only reacts when a drag ends.
     */
    private void initialSettings() {
        activateGestureView();
        editActionMutable.setValue(ImageEditView.ACTION_FREE_CUT);
        eraseSizeBar.setMax(MAX_ERASER_SIZE);
        eraseSizeBar.setProgress(MAX_ERASER_SIZE / 3);
        imageEditView.setEraseStrokeWidth(eraseSizeBar.getProgress());
    }

    private void setEditingImg(String imageUri) {


        System.out.println("loading bitmap.....................");
        // The progress dialog stays up until Glide reports ready, cleared or failed.
        Dialog progressDialog = new DialogProgressIndicator(getActivity(), false).getDialog();
        progressDialog.show();


        // Glide.with(this) ties the request to this fragment's lifecycle. Clearing or failing the
        // load also dismisses the progress dialog, so it is not left on screen.
        Glide.with(this).load(imageUri).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // The loaded drawable becomes the edit view's source bitmap; the logged size is in
                // KiB, so 4,194,304 bytes prints as 4096.
                Bitmap bitmap = BitmapUtility.drawableToBitmap(resource);

                System.out.println("Bitmap Size......"+BitmapUtility.byteSizeOfBitmap(bitmap)/1024);
                imageEditView.setSrcBitmap(bitmap);
                progressDialog.dismiss();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                progressDialog.dismiss();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Turns on pan, zoom, double tap and rotation, with zoom capped at MAX_ZOOM.
     */
    private void activateGestureView() {

        gestureView.getController().getSettings()
                .setMaxZoom(MAX_ZOOM)
                .setDoubleTapZoom(-1f)
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(true)
                .setRotationEnabled(true)
                .setOverscrollDistance(-0f, -0f)
                .setOverzoomFactor(5);
    }

    /**
     * Turns off pan, zoom and double tap but leaves the rotation setting as it was.
     */
    private void deactivateGestureView() {


        gestureView.getController().getSettings()
                .setPanEnabled(false)
                .setZoomEnabled(false)
                .setDoubleTapEnabled(false);

    }


}
