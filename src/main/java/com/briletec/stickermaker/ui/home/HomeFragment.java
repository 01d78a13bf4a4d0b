/*
 * Shows the sticker packs and native ads in one vertical list, and wires the shared bottom app bar
 * and floating button taken from the host activity. onCreateView calls initView, then
 * onActivityCreated gets the activity-scoped HomeViewModel, observes its pack list and asks it to
 * load the packs. Each non-empty result is copied into stickerPackList, a new adapter is built
 * over that same list object, and any loaded ads are inserted into it. Ads arrive through an
 * AdLoader batch and are spliced in only once the batch stops loading. Row clicks store the chosen
 * pack and an action number in the view model before navigating.
 */
package com.briletec.stickermaker.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.briletec.stickermaker.AboutUs;
import com.briletec.stickermaker.BuildConfig;
import com.briletec.stickermaker.MainActivityViewModel;
import com.briletec.stickermaker.R;
import com.briletec.stickermaker.models.AdsVisibility;
import com.briletec.stickermaker.models.UpdateMsg;
import com.briletec.stickermaker.ui.home.recycler.StickerPackListAdapter;
import com.briletec.stickermaker.ui.home.recycler.StickerPackListItemViewHolder;
import com.briletec.stickermaker.ui.sticker.model.StickerPack;
import com.briletec.stickermaker.util.DialogProgressIndicator;
import com.briletec.stickermaker.util.PublicUtil;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

/**
 * Home page listing the sticker packs.
 */
public class HomeFragment extends Fragment implements StickerPackListAdapter.OnAddButtonClickedListener {

    /**
     * Size of the single loadAds batch, and so the most ads that can be spliced into the list.
     */
    public static final int NUMBER_OF_ADS = 3;
    ConstraintLayout listEmptyHint;
    RecyclerView stickerRecycler;
    BottomAppBar bottomAppBar;
    FloatingActionButton fab;
    /**
     * Mixed list of StickerPack and UnifiedNativeAd items; the adapter holds this same object, so
     * edits to it show after a notify call.
     */
    ArrayList<Object> stickerPackList = new ArrayList<>();
    View view;
    Balloon packCreateHintBalloon;
    /**
     * Upper bound on stickers shown in one preview row, whatever the measured width allows.
     */
    private static final int STICKER_PREVIEW_DISPLAY_LIMIT = 5;
    private StickerPackListAdapter allStickerPacksListAdapter;
    private LinearLayoutManager packLayoutManager;
    /**
     * Kept so the previous listener can be removed before a new one is added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener columnCountListener;
    private MainActivityViewModel mainActivityViewModel;

    private AdLoader adLoader;
    /**
     * Ads collected from the current batch; they are re-inserted each time the pack list is
     * rebuilt.
     */
    private final List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    private HomeViewModel homeViewModel;

    public HomeFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // initView reads views from the host activity, so the activity must already hold
        // app_bar_bottom and fab.
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so other fragments of the same activity get this instance and
        // see the selected pack and pack action.
        homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        System.out.println("Home Frag onActivityCreated.............");
        homeViewModel.getStickerPacks().observe(getViewLifecycleOwner(), new Observer<ArrayList<StickerPack>>() {
            @Override
            public void onChanged(ArrayList<StickerPack> stickerPacks) {
                // A non-empty result replaces the list and rebuilds the adapter, with the ads that
                // have already loaded. A null or empty result only shows the hint and keeps
                // whatever list is already on screen.
                if (stickerPacks != null && !stickerPacks.isEmpty()) {
                    System.out.println("sticker pack fetch change and it's not null............" + stickerPacks.size());

                    // Clearing first also drops ads inserted into the previous list, so the ads
                    // are spliced in afresh below.
                    stickerPackList.clear();
                    stickerPackList.addAll(stickerPacks);
                    showStickerPackList(stickerPackList);
                    // If a batch is still loading, the loader callbacks insert the ads once it
                    // finishes; with no loader yet, the list of ads is empty and the call returns
                    // at once.
                    if (adLoader == null || !adLoader.isLoading()) insertAdsInMenuItems();
                    listEmptyHint.setVisibility(View.GONE);
                } else {
                    listEmptyHint.setVisibility(View.VISIBLE);
                }
            }
        });
        // Called after the observer is registered; the result arrives later on the main thread
        // from the view model's background task.
        homeViewModel.initPacks();
        homeViewModel.getAdsVisibilityType().observe(getViewLifecycleOwner(), new Observer<AdsVisibility>() {
            @Override
            public void onChanged(AdsVisibility adsVisibility) {
                // A null visibility value starts a new ad batch; any other value only drops the
                // ads held so far, so later rebuilds show no ads.
                if (adsVisibility == null) {
                    mNativeAds.clear();
                    loadNativeAds();
                } else {
                    mNativeAds.clear();
                }
            }
        });
    }

    private void loadNativeAds() {
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getString(R.string.native_ad_unit_id));
        // A batch of NUMBER_OF_ADS requests calls back once per loaded ad and once per failure,
        // and isLoading turns false only after the last request ends.
        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        mNativeAds.add(unifiedNativeAd);
                        System.out.println("ads retched and added to mNativeAds list....... after size..." + mNativeAds.size());
                        // Waits for the whole batch, so the ads are inserted in one pass rather
                        // than one at a time.
                        if (!adLoader.isLoading()) {
                            System.out.println("ads not loading ......... set to recycler list............before..." + stickerPackList.size());
                            insertAdsInMenuItems();
                        }
                    }
                }).withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                                + " load another.");
                        System.out.println("add loading fails......"+mNativeAds.size());
                        // A failed request can be the last one of the batch, so the ads loaded so
                        // far are inserted here too.
                        if (!adLoader.isLoading()) {
                            insertAdsInMenuItems();
                        }
                    }
                }).build();

        // Load the Native ads.
        adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);
    }

    private void insertAdsInMenuItems() {
        // With no ads loaded there is nothing to insert and the adapter is not notified.
        if (mNativeAds.size() <= 0) {
            return;
        }
        int offset = 2;
        // Lists of two packs or fewer get no ads, so the first two rows are always packs.
        if (stickerPackList.size() > 2) {
            System.out.println("inside insertAds to recycler....... method.........." + stickerPackList.size());
            int i = offset;
            // Spreads the ads across the list. With 7 packs and 3 ads, step is 7/3+1 = 3, so ads
            // go in at 2, 5 and 8, giving 10 items. An ad whose index is past the end of the list
            // is skipped.
            int step = stickerPackList.size() / mNativeAds.size() + 1;
            for (UnifiedNativeAd ad : mNativeAds) {
                if (stickerPackList.size() > i) {
                    System.out.println("insert ads index at.... " + i + "........and before size stickerList..." + stickerPackList.size());
                    stickerPackList.add(i, ad);
                    i = i + step;
                    System.out.println("after insert ads next index .... " + i + "........and after size stickerList..." + stickerPackList.size());
                }
            }
            // The recycler's adapter wraps stickerPackList itself, so a full refresh is enough to
            // show the inserted ads.
            stickerRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    private void initView(View view) {
        listEmptyHint = view.findViewById(R.id.list_empty_hint);
        stickerRecycler = view.findViewById(R.id.sticker_recycler);
        // get bottom hooks
        bottomAppBar = getActivity().findViewById(R.id.app_bar_bottom);
        // Resets the shared bar's menu, fab icon and centred fab every time the home view is
        // created.
        bottomAppBar.replaceMenu(R.menu.main);
        fab = getActivity().findViewById(R.id.fab);
        fab.setImageResource(R.drawable.ic_add_black_24dp);
        bottomAppBar.setFabAlignmentMode(BottomAppBar.FAB_ALIGNMENT_MODE_CENTER);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create a blank pack
                homeViewModel.setPackAction(3);
                // The pack action is stored before navigating, so the destination fragment can
                // read it from the shared view model.
                Navigation.findNavController(view).navigate(R.id.action_nav_home_to_createCustomPackFragment);
            }
        });

        bottomAppBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.stickerMarketFragment) {
                    // StickerPackage Market
                    Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=example+developer");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else if (item.getItemId() == R.id.action_share) {
                    // share this app action here.
                    System.out.println("you click share app btn.......");
                    appShareAction();
                } else if (item.getItemId() == R.id.aboutPageFragment) {
                    // about us
                    Intent aboutUsActivity = new Intent(getContext(), AboutUs.class);
                    startActivity(aboutUsActivity);
                } else if (item.getItemId() == R.id.action_privacy_policy) {
                    // show privacy policy
                    Uri uri = Uri.parse("https://privacy-policy.example/sticker-maker-privacy-policy.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                // Returning true marks every item click as handled, including ids not matched
                // above.
                return true;
            }
        });
    }

    /**
     * Shows a progress dialog, then reads the app_update_msg node from Firebase Realtime Database.
     * addValueEventListener keeps the listener attached, so each later change to the node
     * dismisses the dialog again and repeats the version check.
     */
    private void checkUpdates() {
        DialogProgressIndicator progressIndicator = new DialogProgressIndicator(getActivity(), true);
        Dialog progressDialog = progressIndicator.getDialog();
        progressDialog.show();
        DatabaseReference appUpdateRef = FirebaseDatabase.getInstance()
                .getReference("app_update_msg");
        appUpdateRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                progressDialog.dismiss();
                UpdateMsg updateMsg = snapshot.getValue(UpdateMsg.class);
                System.out.println(updateMsg.toString());
                // The update prompt appears only when the stored version is above this build's
                // version code. Otherwise the up-to-date toast is shown.
                if (BuildConfig.VERSION_CODE < updateMsg.getAppVersion()) {
                    // A dialog must not be shown on an activity that is finishing, because its
                    // window is going away.
                    if (!getActivity().isFinishing()) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle(updateMsg.getTitle());
                        alert.setMessage(updateMsg.getMsg());
                        alert.setPositiveButton(updateMsg.getOkBtnMsg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PublicUtil.launchPlayStore(getActivity(), "com.briletec.stickermaker");
                                // Closes the activity after opening the store page, so the user
                                // leaves this build.
                                getActivity().finish();
                            }
                        });
                        alert.setNegativeButton(updateMsg.getCancelBtnMsg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alert.create().show();

                    }
                } else {
                    // The last argument asks Toasty to show its info icon.
                    Toast toast = Toasty.info(getActivity(), "Your App UpToDate!", Toast.LENGTH_SHORT, true);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressDialog.dismiss();
            }
        });
    }

    // share this app.
    private void appShareAction() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareSub = "Get Sticker Maker";
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        String shareBody = "https://play.google.com/store/apps/details?id=com.briletec.stickermaker";
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(shareIntent, "Share Using"));
    }

    /**
     * Builds a hint balloon with an arrow, sized at 70% of the screen width and tied to this
     * fragment's lifecycle, and shows it under the fab.
     */
    private void setupTheBalloonHint() {
        Context context = getActivity();
        packCreateHintBalloon = new Balloon.Builder(context)
                .setArrowSize(10)
                .setArrowOrientation(ArrowOrientation.BOTTOM)
                .setArrowVisible(true)
                .setWidthRatio(0.7f)
                .setHeight(75)
                .setTextSize(15f)
                .setArrowPosition(0.5f)
                .setCornerRadius(4f)
                .setText("Create a New Sticker Pack")
                .setTextTypeface(Typeface.BOLD)
                .setTextColor(ContextCompat.getColor(context, R.color.white))
                .setIconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_add_black_24dp))
                .setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(this)
                .build();
        packCreateHintBalloon.showAlignBottom(fab);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Swaps in a fresh LiveData with no value, so the observer added in the next
        // onActivityCreated does not receive the old list again. A whitelist task that is already
        // running still writes to the previous instance.
        homeViewModel.setStickerPacks(new MediatorLiveData<>());
        // hide the balloon hint if it's showing
        if (packCreateHintBalloon != null) {
            if (packCreateHintBalloon.isShowing()) {
                packCreateHintBalloon.dismiss();
            }
        }
    }

    /**
     * Builds a new adapter and vertical layout manager on each call; recalculateColumnCount relies
     * on both fields being set.
     */
    private void showStickerPackList(final List<Object> stickerPackList) {
        allStickerPacksListAdapter = new StickerPackListAdapter(stickerPackList, this);
        stickerRecycler.setAdapter(allStickerPacksListAdapter);
        packLayoutManager = new LinearLayoutManager(getActivity());
        packLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        stickerRecycler.setLayoutManager(packLayoutManager);
        // Row sizing depends on measured widths, so it is recalculated on each global layout, by
        // one listener however often the list is shown.
        stickerRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(columnCountListener);
        stickerRecycler.getViewTreeObserver().addOnGlobalLayoutListener(
                columnCountListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        recalculateColumnCount();
                    }
                }
        );
    }

    /**
     * Applies the layout animation resource, then refreshes the adapter so the rebound rows play
     * the animation once the layout is scheduled. The recycler must already have an adapter.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Recalculates the amount of columns, and resizes the individual image views to fit one row.
     */
    private void recalculateColumnCount() {
        // Only the first visible row is measured; every pack row is assumed to share the same
        // preview width.
        final int firstVisibleItemPosition =
                packLayoutManager.findFirstVisibleItemPosition();
        RecyclerView.ViewHolder vh =
                stickerRecycler.findViewHolderForAdapterPosition(firstVisibleItemPosition);
        // Ad rows and a missing row fail this test, so the row spec is left unchanged until a pack
        // row is first visible.
        if (vh instanceof StickerPackListItemViewHolder) {
            StickerPackListItemViewHolder viewHolder = (StickerPackListItemViewHolder) vh;
            if (viewHolder != null) {
                final int max_sticker_image_width = 175;
                final int previewWidth = viewHolder.imageRowView.getMeasuredWidth();
                // Example: a width of 800 gives 800/175 = 4 columns, min(5, 4) = 4 stickers,
                // 800-700 = 100 px left over and 100/3 = 33 px of padding. A width under 175 still
                // gives one sticker.
                final int max_columns = Math.max(previewWidth / max_sticker_image_width, 1);
                final int number_of_stickers_in_a_row = Math.min(STICKER_PREVIEW_DISPLAY_LIMIT, max_columns);
                int remainingWidth = previewWidth - (max_sticker_image_width * number_of_stickers_in_a_row);
                // a single sticker in the row needs no gap
                final int paddingRightOfImage = number_of_stickers_in_a_row > 1
                        ? remainingWidth / (number_of_stickers_in_a_row - 1) : 0;
                // The adapter applies the count and padding when binding rows.
                allStickerPacksListAdapter.setImageRowSpec(number_of_stickers_in_a_row, paddingRightOfImage);
            }
        }
    }

    /**
     * Called by the adapter when a row's button is pressed. The pack and action are always stored,
     * but only actions 4 and 2 navigate; any other value only updates the view model.
     */
    @Override
    public void onAddButtonClicked(StickerPack stickerPack, int action) {
        homeViewModel.setSelectedStickerPack(stickerPack);
        homeViewModel.setPackAction(action);
        if (action == 4) {
            // go to the pack sticker details where install pack can be operate.
            Navigation.findNavController(view).navigate(R.id.action_nav_home_to_fullDetailPackFragment);
        } else if (action == 2) {
            // go to the edit custom pack page
            Navigation.findNavController(view).navigate(R.id.action_nav_home_to_createCustomPackFragment);
        }
    }
}
