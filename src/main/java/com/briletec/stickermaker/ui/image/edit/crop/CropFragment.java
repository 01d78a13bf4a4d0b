/*
 * Shows the image editor's shared working bitmap in a crop view and asks, when the user leaves,
 * whether to keep the crop. The shared state is the activity-scoped ImageEditorMainViewModel:
 * onActivityCreated observes its working bitmap to fill the crop view, and the back-press callback
 * writes the cropped result back into it. The apply button only triggers a back press, so it
 * reaches the same confirmation dialog as the system back key. Either answer sets
 * isBackFromCropFragment and disables the callback before pressing back again, so that second
 * press passes through and leaves the fragment.
 */
package com.briletec.stickermaker.ui.image.edit.crop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.briletec.stickermaker.R;
import com.briletec.stickermaker.ui.image.edit.ImageEditorMainViewModel;
import com.briletec.stickermaker.util.DialogProgressIndicator;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropFragment extends Fragment {

    /**
     * Filled by the working-bitmap observer; its current crop window is read only when the user
     * confirms.
     */
    private CropImageView mCropImageView;
    View view;
    private ImageView applyFab;
    /**
     * Activity-scoped, so it is the same instance the other editor screens read the cropped bitmap
     * from.
     */
    private ImageEditorMainViewModel imageEditorViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("Crop frag on create..........");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_crop, container, false);

        // initView also registers the back-press callback, so the confirmation dialog exists as
        // soon as the view does.
        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping to the activity rather than the fragment is what lets the cropped bitmap outlive
        // this fragment.
        imageEditorViewModel = new ViewModelProvider(getActivity()).get(ImageEditorMainViewModel.class);
        imageEditorViewModel.getWorkingBitmap().observe(getViewLifecycleOwner(), new Observer<Bitmap>() {
            @Override
            public void onChanged(Bitmap bitmap) {
                // A null value leaves whatever image the crop view already shows.
                if (bitmap != null) {
                    mCropImageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void initView(View view) {
        mCropImageView = view.findViewById(R.id.crop_image_view);
        applyFab = view.findViewById(R.id.apply_fab);
        applyFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the dispatcher, so the enabled callback below intercepts it and
                // shows the dialog instead of leaving directly.
                requireActivity().onBackPressed();
            }
        });
        setupBackPress();
    }

    private void setupBackPress() {
        // Starts enabled, so every back press while the view lives is intercepted until one of the
        // dialog buttons disables it.
        OnBackPressedCallback backPressCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                new MaterialAlertDialogBuilder(getActivity())
                        .setTitle("Do you need to apply the changes")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Apply the crop to the shared working bitmap, then leave
                                setEnabled(false);
                                DialogProgressIndicator dialogProgressIndicator = new DialogProgressIndicator(getActivity(), false);
                                Dialog progressDialog = dialogProgressIndicator.getDialog();
                                progressDialog.show();
                                // Takes only the region inside the crop window at the moment Yes
                                // is tapped.
                                Bitmap croppedBitmap = mCropImageView.getCroppedImage();
                                // Replaces the shared bitmap, which also notifies this fragment's
                                // own observer and any other observer.
                                imageEditorViewModel.setWorkingBitmap(croppedBitmap);
                                imageEditorViewModel.isBackFromCropFragment = true;
                                progressDialog.dismiss();
                                // The callback is already disabled, so this press goes to the next
                                // handler and does not reopen the dialog.
                                requireActivity().onBackPressed();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                System.out.println("going back...");
                                // Set on No as well, so the flag only tells the editor that the
                                // user came back from cropping, not that a crop was applied.
                                imageEditorViewModel.isBackFromCropFragment = true;
                                setEnabled(false);
                                requireActivity().onBackPressed();
                            }
                        })
                        .show();
            }
        };
        // Tying the callback to the view lifecycle removes it automatically when the view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("on Destroy crop Frag");
    }
}
