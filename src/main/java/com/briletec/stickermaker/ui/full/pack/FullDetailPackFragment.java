/*
 * Shows the pack selected in the activity-scoped HomeViewModel and lets the user send it to
 * WhatsApp or delete it. onCreateView runs initView, which finds the views and puts this screen's
 * menu, listeners and icon on the activity's bottom bar and fab. onActivityCreated then observes
 * the selected pack and fills the header and sticker grid through showPack. onResume asks WhatsApp
 * whether the pack is already added. The fab and the delete menu read the same selected pack at
 * tap time, and a confirmed delete goes through the view model before popping back to home.
 */
package com.briletec.stickermaker.ui.full.pack;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.briletec.stickermaker.BuildConfig;
import com.briletec.stickermaker.R;
import com.briletec.stickermaker.ui.home.HomeViewModel;
import com.briletec.stickermaker.ui.sticker.StickerPackLoader;
import com.briletec.stickermaker.ui.sticker.model.StickerPack;
import com.briletec.stickermaker.util.PublicUtil;

import es.dmoral.toasty.Toasty;

/**
 * Shows the selected pack with all its stickers. Its fab hands the pack to WhatsApp and its menu
 * deletes the pack.
 */
public class FullDetailPackFragment extends Fragment {

    /**
     * Extra keys put on the add intent in addStickerPackToWhatsApp; the receiving app looks the
     * values up by these exact strings.
     */
    public static final String EXTRA_STICKER_PACK_ID = "sticker_pack_id";
    public static final String EXTRA_STICKER_PACK_AUTHORITY = "sticker_pack_authority";
    public static final String EXTRA_STICKER_PACK_NAME = "sticker_pack_name";
    /**
     * Request code passed with the add intent to startActivityForResult.
     */
    private static final int ADD_PACK = 200;

    /**
     * Assigned in onActivityCreated; onResume, the fab listener and the delete dialog all use it,
     * so they depend on that step having run first.
     */
    private HomeViewModel homeViewModel;

    /**
     * Kept so the delete dialog's callback can find the NavController after the dialog closes.
     */
    View view;
    private SimpleDraweeView trayImg;
    private TextView packNameTxt;
    private TextView publisherTxt;
    private TextView addedMsg;
    private RecyclerView stickerRecycler;

    private BottomAppBar bottomAppBar;
    private FloatingActionButton fab;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initView runs before the view is returned, so every view field is set before the
        // observer can call showPack.
        view = inflater.inflate(R.layout.full_detail_pack_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity: home and the create screen store the pack to show here.
        homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        // Tied to the view's lifecycle, so the observer is removed when the view is destroyed and
        // a recreated view does not add a second one.
        homeViewModel.getSelectedStickerPack().observe(getViewLifecycleOwner(), new Observer<StickerPack>() {
            @Override
            public void onChanged(StickerPack stickerPack) {
                // A null selection is skipped, so the views keep whatever they showed before.
                if (stickerPack != null) {
                    showPack(stickerPack);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every return, so the state is fresh after WhatsApp's add screen closes.
        StickerPack pack = homeViewModel.getSelectedStickerPack().getValue();
        if (pack != null) {
            // isWhitelisted gives false when neither WhatsApp app is installed, so the added
            // message is hidden in that case.
            boolean added = WhitelistCheck.isWhitelisted(getActivity(), pack.getIdentifier());
            addedMsg.setVisibility(added ? View.VISIBLE : View.GONE);
        }
    }

    private void initView(View v) {
        trayImg = v.findViewById(R.id.details_tray_img);
        packNameTxt = v.findViewById(R.id.details_pack_name);
        publisherTxt = v.findViewById(R.id.details_pack_publisher);
        addedMsg = v.findViewById(R.id.details_added_msg);
        stickerRecycler = v.findViewById(R.id.details_sticker_recycler);
        // The column count is worked out once, when the view is created.
        stickerRecycler.setLayoutManager(new GridLayoutManager(
                getActivity(), PublicUtil.calculateNoOfColumns(getActivity())));

        // Set by the create screen after saving an edited pack.
        if (getArguments() != null && "edited_pack".equals(getArguments().getString("show_extra_msg"))) {
            // Nothing here hides this message again, so it stays for the life of this view.
            v.findViewById(R.id.details_edited_msg).setVisibility(View.VISIBLE);
        }

        // The bottom bar and the fab belong to the activity; this screen sets its own menu and
        // listeners on them each time its view is created.
        bottomAppBar = getActivity().findViewById(R.id.app_bar_bottom);
        // replaceMenu drops whatever menu the previous screen put on the shared bar.
        bottomAppBar.replaceMenu(R.menu.full_detail_pack_menu);
        bottomAppBar.setFabAlignmentMode(BottomAppBar.FAB_ALIGNMENT_MODE_END);
        bottomAppBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity shows the back arrow on every screen but home, so this listener
                // handles that arrow here.
                requireActivity().onBackPressed();
            }
        });
        bottomAppBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.delete_pack_item) {
                    confirmDeletePack();
                }
                // Every item counts as handled, including ones other than delete, which do
                // nothing.
                return true;
            }
        });

        fab = getActivity().findViewById(R.id.fab);
        fab.setImageResource(R.drawable.ic_whatsapp_add);
        fab.setContentDescription(getString(R.string.details_add_to_whatsapp));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pack is read when tapped, not when the listener is set, so the fab always
                // acts on the pack shown now.
                StickerPack pack = homeViewModel.getSelectedStickerPack().getValue();
                if (pack != null) {
                    addStickerPackToWhatsApp(pack);
                }
            }
        });
    }

    private void showPack(StickerPack stickerPack) {
        packNameTxt.setText(stickerPack.getName());
        publisherTxt.setText(stickerPack.getPublisher());
        // With no tray file the tray image is left unchanged.
        if (stickerPack.getTrayImageFile() != null) {
            trayImg.setImageURI(StickerPackLoader.getStickerAssetUri(stickerPack.getIdentifier(),
                    stickerPack.getTrayImageFile()));
        }
        // A new adapter for each emitted pack rebuilds the whole grid.
        stickerRecycler.setAdapter(new StickerPreviewAdapter(stickerPack));
    }

    /**
     * Asks WhatsApp to add the pack; it reads the pack from this app's sticker content provider.
     */
    private void addStickerPackToWhatsApp(StickerPack pack) {
        Intent intent = new Intent();
        // If no installed app handles this action, startActivityForResult throws
        // ActivityNotFoundException and the centred error toast is shown.
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra(EXTRA_STICKER_PACK_ID, pack.getIdentifier());
        intent.putExtra(EXTRA_STICKER_PACK_AUTHORITY, BuildConfig.CONTENT_PROVIDER_AUTHORITY);
        intent.putExtra(EXTRA_STICKER_PACK_NAME, pack.getName());
        try {
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast toast = Toasty.error(getActivity(), getString(R.string.details_add_failed), Toast.LENGTH_LONG, true);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void confirmDeletePack() {
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.details_delete_title)
                .setMessage(R.string.details_delete_msg)
                .setPositiveButton(R.string.details_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The pack is deleted first; popping to nav_home with inclusive false
                        // keeps home on the stack as the top screen.
                        homeViewModel.deleteCurrentPack();
                        // Home reads the packs again when its view is created.
                        Navigation.findNavController(view).popBackStack(R.id.nav_home, false);
                    }
                })
                .setNegativeButton(R.string.details_no, new DialogInterface.OnClickListener() {
                    // Nothing is done here; the dialog closes itself on either button.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
}
