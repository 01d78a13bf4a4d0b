/*
 * Hosts the image editor screen. On creation it inflates the layout and starts Mobile Ads SDK
 * initialization with a callback that does nothing. It then gets the activity-scoped ViewModel,
 * looks up the navigation controller, and copies the sticker URI and sticker pack identifier from
 * the launching intent into the ViewModel.
 */
package com.briletec.stickermaker.ui.image.edit;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.briletec.stickermaker.R;
import com.briletec.stickermaker.util.AppConst;

public class ImageEditorMainActivity extends AppCompatActivity {

    private ImageEditorMainViewModel mViewModel;
    String imgUri;
    NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("OnCreate of ImageEditorMainActivity .......");
        setContentView(R.layout.image_editor_main_activity);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // This ViewModel is scoped to the activity, so it outlives configuration changes. When
        // onCreate runs again, it sets the same intent values once more.
        mViewModel = new ViewModelProvider(this).get(ImageEditorMainViewModel.class);
        // This must follow `setContentView`, because the nav host view has to exist before its
        // controller can be found.
        navController = Navigation.findNavController(this, R.id.img_editor_nav_host_fragment);

        // With no extras, the ViewModel's URI and identifier are never set. A missing key yields
        // null from `getString`.
        if(getIntent().getExtras() != null){
            imgUri =   getIntent().getExtras().getString(AppConst.STICKER_URI);
            mViewModel.setImageUri(imgUri);
            String stickerPackIdentifier =   getIntent().getExtras().getString(AppConst.STICKER_PACK_IDENTIFIER);
            mViewModel.setStickerPackIdentifier(stickerPackIdentifier);
        }
    }
}
