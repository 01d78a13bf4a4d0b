/*
 * Builds a new custom sticker pack or edits an existing one, using the pack name and creator
 * fields, a sticker grid, and the host activity's shared floating button and bottom bar. Images
 * picked in an album picker become stickers appended to a working pack held in
 * CreateCustomPackViewModel, and that LiveData drives the grid, the empty hint and the tray image.
 * A pack action in the activity-scoped HomeViewModel marks editing (value 2); in that case the
 * selected pack is loaded into the working pack and the text fields. Saving runs validation and a
 * storage permission check, then asks the view model to save while a progress dialog follows its
 * state and navigates to the pack detail screen on success. initView runs in onCreateView, before
 * the view models are created, so its listeners read mViewModel only when they later fire.
 */
package com.briletec.stickermaker.ui.custom.pack;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.briletec.stickermaker.MainActivityViewModel;
import com.briletec.stickermaker.MyGlideAdapter;
import com.briletec.stickermaker.R;
import com.briletec.stickermaker.ui.home.HomeViewModel;
import com.briletec.stickermaker.ui.image.edit.ImageEditorMainActivity;
import com.briletec.stickermaker.ui.sticker.StickerPackLoader;
import com.briletec.stickermaker.ui.sticker.model.Sticker;
import com.briletec.stickermaker.ui.sticker.model.StickerPack;
import com.briletec.stickermaker.util.AppConst;
import com.briletec.stickermaker.util.DialogProgressIndicator;
import com.briletec.stickermaker.util.FileUtils;
import com.briletec.stickermaker.util.GlideApp;
import com.briletec.stickermaker.util.PublicUtil;
import com.sangcomz.fishbun.FishBun;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;

public class CreateCustomPackFragment extends Fragment implements
		CreateCustomPackFragRecyclerAdapter.CreateCustomPackFragRecyclerAdapterListener {

	/**
	 * Fragment-scoped view model that owns the working pack, the save progress and the sticker
	 * chosen for editing.
	 */
	private CreateCustomPackViewModel mViewModel;

	/**
	 * Activity-scoped, so the selected pack and pack action are the same instance other screens of
	 * this activity read and write.
	 */
	private HomeViewModel homeFragViewModel;

	private MainActivityViewModel mainActivityViewModel;

	View view;

	/**
	 * Shown while the working pack or its sticker list is null, hidden once a list exists.
	 */
	ConstraintLayout listEmptyHint;

	private CardView headerCard;

	private ImageView trayImg;
	private RecyclerView stickerRecycler;

	/**
	 * The fab and bottomAppBar come from the host activity's layout, not this fragment's; initView
	 * changes their icon, menu, alignment and listeners for this screen.
	 */
	private FloatingActionButton fab;
	private BottomAppBar bottomAppBar;

	private TextInputLayout nameTextHolder;
	private TextInputEditText packNameTxt;

	private TextInputLayout creatorTxtHolder;
	private TextInputEditText creatorTxt;

	CreateCustomPackFragRecyclerAdapter customPackFragRecyclerAdapter;

	private AdView mAdView;

	/**
	 * Sticker count of the working pack as last observed; the picker allows 30 minus this, so 12
	 * stickers leave room for 18 more.
	 */
	int stickerCount = 0;

	/**
	 * Kept in a field so onStop can dismiss it while it is showing.
	 */
	private Balloon addImgHintBalloon;

	public static CreateCustomPackFragment newInstance() {
		return new CreateCustomPackFragment();
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.create_custom_pack_fragment, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Scoped to this fragment, unlike HomeViewModel below, which is scoped to the activity and
		// so shared across its fragments.
		mViewModel = new ViewModelProvider(this).get(CreateCustomPackViewModel.class);

		homeFragViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);

		/**
		 *
		 * While editing an existing pack
		 */
		homeFragViewModel.getPackAction().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer action) {
				// Null is checked before the Integer is unboxed for the comparison; setting the
				// working pack here also fires the working-pack observer below, which fills the
				// grid and tray image.
				if (action != null && action == 2) {
					System.out.println("working pack changes...........");

					StickerPack selectedStickerPack =
							homeFragViewModel.getSelectedStickerPack().getValue();

					mViewModel.setWorkingPack(selectedStickerPack);

					// The text fields are filled only on this action, so later working-pack
					// updates such as added images don't overwrite what the user typed.
					creatorTxt.setText(selectedStickerPack.getPublisher());
					packNameTxt.setText(selectedStickerPack.getName());
				}
			}
		});

		/**
		 *
		 * If the working pack has changes such as new image data
		 */
		mViewModel.getWorkingPack().observe(getViewLifecycleOwner(), new Observer<StickerPack>() {
			@Override
			public void onChanged(StickerPack stickerPack) {
				System.out.println("working pack changes.............");

				// A null pack or a null sticker list both show the empty hint; any non-null list,
				// even an empty one, hides it.
				if (stickerPack != null) {
					if (stickerPack.getStickers() != null) {
						listEmptyHint.setVisibility(View.GONE);
						stickerCount = stickerPack.getStickers().size();
						System.out.println("sticker Count......" + stickerCount);
						// The cast needs the pack's list to be an ArrayList, as the lists built in
						// addUriToWorkingPack are.
						customPackFragRecyclerAdapter.setStickers((ArrayList<Sticker>) stickerPack.getStickers());
						stickerRecycler.getAdapter().notifyDataSetChanged();

						// The tray image loads only when a file name is set; its URI is built from
						// the pack identifier plus that name, with a gallery icon shown while it
						// loads.
						if (stickerPack.getTrayImageFile() != null && !TextUtils.isEmpty(stickerPack.getTrayImageFile())) {

							Uri trayImgUri =
									StickerPackLoader.getStickerAssetUri(stickerPack.getIdentifier(),
											stickerPack.getTrayImageFile());

							GlideApp.with(getActivity())
									.load(trayImgUri)
									.placeholder(R.drawable.ic_menu_gallery)
									.fitCenter()
									.into(trayImg);
						}


					} else {
						listEmptyHint.setVisibility(View.VISIBLE);
					}
				} else {
					System.out.println("your working pack changes.....null..........");
					listEmptyHint.setVisibility(View.VISIBLE);
				}

			}
		});

	}

	/**
	 * Builds a bold tooltip reading "Add Image To Pack" at 80% of the screen width with a bottom
	 * arrow near its right edge, and shows it aligned to the bottom of the shared fab.
	 */
	private void setupTheBalloonHint() {
		FragmentActivity activity = getActivity();
		addImgHintBalloon =
				new Balloon.Builder(getActivity())
						.setArrowSize(10)
						.setArrowOrientation(ArrowOrientation.BOTTOM)
						.setArrowVisible(true)
						.setWidthRatio(0.8f)
						.setHeight(75)
						.setTextSize(15f)
						.setArrowPosition(0.9f)
						.setCornerRadius(4f)
						.setText("Add Image To Pack")
						.setTextTypeface(Typeface.BOLD)
						.setTextColor(ContextCompat.getColor(activity, R.color.white))
						.setIconDrawable(ContextCompat.getDrawable(activity, R.drawable.image_placeholder))
						.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))
						.setBalloonAnimation(BalloonAnimation.FADE).build();

		addImgHintBalloon.showAlignBottom(fab);
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("crate custom pack ..... onStop call........");
		// The balloon is a popup over the activity, so without this it could stay on screen after
		// the fragment stops.
		if (addImgHintBalloon != null && addImgHintBalloon.isShowing()) {
			System.out.println("on stopping frag.... dismissing the balloon......");
			addImgHintBalloon.dismiss();
		}

	}

	private void initView(View v) {

		listEmptyHint = v.findViewById(R.id.list_empty_hint);

		headerCard = v.findViewById(R.id.header_card);


		trayImg = v.findViewById(R.id.tray_img_view);
		stickerRecycler = v.findViewById(R.id.sticker_recycler);

		// Looked up in the activity, since the bottom bar lives outside this fragment's layout.
		bottomAppBar = getActivity().findViewById(R.id.app_bar_bottom);
		// Swaps in this screen's menu, which holds the save_item handled below.
		bottomAppBar.replaceMenu(R.menu.create_custom_pack_frag_menu);


		nameTextHolder = v.findViewById(R.id.name_text_holder);
		packNameTxt = v.findViewById(R.id.pack_name_txt);

		creatorTxtHolder = v.findViewById(R.id.creator_txt_holder);
		creatorTxt = v.findViewById(R.id.creator_txt);

		fab = getActivity().findViewById(R.id.fab);

		fab.setImageResource(R.drawable.ic_image_black_24dp);

		// Moves the shared fab to the end of the bar for this screen.
		bottomAppBar.setFabAlignmentMode(BottomAppBar.FAB_ALIGNMENT_MODE_END);

		// The grid's column count comes from PublicUtil, computed for the current activity.
		stickerRecycler.setLayoutManager(new GridLayoutManager(
				getActivity(), PublicUtil.calculateNoOfColumns(getActivity())));
		// The fragment is passed as listener, so edit and delete taps in the grid come back to
		// onCreateCustomPackFragRecyclerAdapterInteraction.
		customPackFragRecyclerAdapter = new CreateCustomPackFragRecyclerAdapter(getActivity(), this);
		stickerRecycler.setAdapter(customPackFragRecyclerAdapter);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkStoragePermission();
			}
		});

		bottomAppBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.save_item:
						validatePackDetails();
						break;
				}

				// Returning true marks every menu item as handled, not only save_item.
				return true;
			}
		});

		bottomAppBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going through the activity's back handling lets the callback from
				// setBackPressAction decide whether to ask about saving.
				requireActivity().onBackPressed();
			}
		});

		setBackPressAction();

	}

	private void setBackPressAction() {
		// Tied to the view lifecycle owner below, so the callback is removed when this fragment's
		// view is destroyed.
		OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {

				// Only an existing working pack prompts; "Yes" validates and saves, and leaving
				// happens via navigation once the save succeeds, not here.
				if (mViewModel.getWorkingPack().getValue() != null) {
					new MaterialAlertDialogBuilder(getActivity())
							.setTitle("Do You Need Save The Changes?")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											validatePackDetails();
										}
									}
							)
							.setNegativeButton("No", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// "No" discards stickers the view model has not stored, then
									// disables the callback before re-dispatching back; without
									// setEnabled(false) the re-dispatch would land in this same
									// callback again.
									mViewModel.deleteStickerNotPushToDB();
									setEnabled(false);
									requireActivity().onBackPressed();
								}
							})
							.show();
				} else {
					setEnabled(false);
					requireActivity().onBackPressed();
				}

			}
		};
		requireActivity().getOnBackPressedDispatcher()
				.addCallback(getViewLifecycleOwner(), backCallback);


	}

	/**
	 * Checks write permission; when granted it creates a folder under the app's external files
	 * directory if absent, otherwise it requests the permission with request code 0.
	 */
	private void testingFileSave() {
		int res = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (res == PackageManager.PERMISSION_GRANTED) {
			System.out.println("have file permission.................");

			String folderPath = getActivity().getExternalFilesDir(null).toString() + "/xxxxxxxxxxxxxxxxxxxxxxx/";
			System.out.println(folderPath);

			File dirFolder = new File(folderPath);

			if (!dirFolder.exists()) {
				boolean mkdirs = dirFolder.mkdirs();
				System.out.println("folder don't exists..........................." + mkdirs);

			} else {
				System.out.println("folder exists...........................");
			}

		} else {
			System.out.println("don;t have file permission.................");
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
		}

	}


	/**
	 * Toasty error style with its icon, long duration, centred on screen.
	 */
	private void showTheToast(String msg) {
		Toast toasty = Toasty.error(getActivity(), msg, Toast.LENGTH_LONG, true);
		toasty.setGravity(Gravity.CENTER, 0, 0);
		toasty.show();
	}

	/**
	 * Checks run in order and only the first failure is reported; the count comes from the
	 * adapter, which holds the list last set by the working-pack observer, so 2 stickers give the
	 * "at least 3" message and 31 give the "more than 30" one.
	 */
	private void validatePackDetails() {
		/**
		 *
		 * validate the pack details before saving
		 * 1. name null
		 * 2. creator null
		 * 3. sticker count
		 */
		if (packNameTxt.getText() == null || TextUtils.isEmpty(packNameTxt.getText().toString())) {
			packNameTxt.setError("Please add your pack name");
			showTheToast("Please add your pack name");
			packNameTxt.requestFocus();
		} else if (creatorTxt.getText() == null || TextUtils.isEmpty(creatorTxt.getText().toString())) {
			creatorTxt.setError("Please add creator name");
			showTheToast("Please add creator name");
			creatorTxt.requestFocus();
		} else if (stickerRecycler.getAdapter().getItemCount() == 0) {
			showTheToast("Please select your stickers");
		} else if (stickerRecycler.getAdapter().getItemCount() < 3) {
			showTheToast("Pack need to have at least 3 stickers");
		} else if (stickerRecycler.getAdapter().getItemCount() > 30) {
			showTheToast("Pack can not have more than 30 stickers");
		} else {
			// Only a fully valid pack reaches the permission check, whose grant starts the save.
			checkStoragePermissionForSaveStickerPack();
		}
	}

	private void saveNewPackToLocal() {

		// The false argument is passed to DialogProgressIndicator; the dialog it returns is shown
		// for the whole save and dismissed on success.
		DialogProgressIndicator dialogProgressIndicator =
				new DialogProgressIndicator(getActivity(), false);
		final Dialog progressDialog = dialogProgressIndicator.getDialog();
		progressDialog.show();

		// The observer is registered before the save starts and uses the fragment, not its view,
		// as lifecycle owner; each call to this method adds another observer.
		mViewModel.listSaveState.observe(CreateCustomPackFragment.this, new Observer<ListSaveStateObj>() {
			@Override
			public void onChanged(ListSaveStateObj obj) {

				if (obj != null) {
					System.out.println("listSaveState changes............");

					// A non-final state only moves the progress count; the final state publishes
					// the working pack as the selected pack, then leaves.
					if (obj.saveState) {

						if (progressDialog.isShowing())
							progressDialog.dismiss();

						homeFragViewModel.setSelectedStickerPack(mViewModel.getWorkingPack().getValue());

						Bundle bundle = new Bundle();
						// Compares an unboxed Integer, so the pack action must be set; an edited
						// pack tells the detail screen to show its extra message.
						if (homeFragViewModel.getPackAction().getValue() == 2) {
							bundle.putString("show_extra_msg", "edited_pack");
						}

						// The action is set to 4 after the check above, since that check needs the
						// previous value.
						homeFragViewModel.setPackAction(4);
						Navigation.findNavController(view).navigate(R.id.action_createCustomPackFragment_to_fullDetailPackFragment,
								bundle);
					} else {
						if (progressDialog != null) {
							dialogProgressIndicator.setProgressCount(obj.getProgressCount());
						}
					}
				}
			}
		});

		// The pack action is passed along so the view model can tell a new pack from an edited
		// one.
		mViewModel.saveNewPackToLocal(
				packNameTxt.getText().toString(),
				creatorTxt.getText().toString(),
				homeFragViewModel.getPackAction().getValue());
	}

	/**
	 * Asks for read and write storage through the Permissions library, which shows the rationale
	 * dialog titled "Info" when needed; a grant opens the picker, a denial only logs.
	 */
	private void checkStoragePermission() {

		String[] perms =
				{Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE};
		Permissions.Options options =
				new Permissions.Options()
						.setRationaleDialogTitle("Info");
		Permissions.check(getActivity(),
				perms,
				"Please provide storage permission so that you can select your images.",
				options,
				new PermissionHandler() {


					@Override
					public void onGranted() {
						selectImages();
					}

					@Override
					public void onDenied(Context context, ArrayList<String> deniedPermissions) {
						System.out.println("permission denied ...............");
					}
				});
	}

	/**
	 * Same permissions and rationale as checkStoragePermission, but a grant starts
	 * saveNewPackToLocal instead of the picker.
	 */
	private void checkStoragePermissionForSaveStickerPack() {

		String[] perms =
				{Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE};
		Permissions.Options options =
				new Permissions.Options()
						.setRationaleDialogTitle("Info");
		Permissions.check(getActivity(),
				perms,
				"Please provide storage permission so that you can select your images.",
				options,
				new PermissionHandler() {


					@Override
					public void onGranted() {
						saveNewPackToLocal();
					}

					@Override
					public void onDenied(Context context, ArrayList<String> deniedPermissions) {
						System.out.println("permission denied ...............");
					}
				});
	}

	public void sendTestData() {
		// Opens the image editor for a fixed media URI and pack identifier, using the same request
		// code as a normal sticker edit.
		Intent intent = new Intent(getActivity(), ImageEditorMainActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString(AppConst.STICKER_URI, "content://media/external/images/media/49");
		bundle.putString(AppConst.STICKER_PACK_IDENTIFIER, "nlp4pfl0ymysko32werk");

		intent.putExtras(bundle);
		startActivityForResult(intent, AppConst.REQUEST_IMAGE_EDIT);
	}

	private void selectImages() {

		// The max count keeps the pack at no more than 30 stickers in total, and request code 1991
		// is what onActivityResult matches; GIFs are excluded, the camera is offered, and reaching
		// the limit doesn't close the picker.
		FishBun.with(CreateCustomPackFragment.this)
				.setImageAdapter(new MyGlideAdapter())
				.setMaxCount((30 - stickerCount))
				.setPickerSpanCount(3)
				.setActionBarColor(Color.parseColor("#ffffff"),
						Color.parseColor("#ffffff"),
						true)

				.setActionBarTitleColor(Color.parseColor("#000000"))
				.setAlbumSpanCount(1, 2)
				.setButtonInAlbumActivity(true)
				.setCamera(true)
				.exceptGif(true)
				.setReachLimitAutomaticClose(false)
				.setHomeAsUpIndicatorDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back_black_24dp))
				.setDoneButtonDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_check_circle_black_24dp))
				.setAllViewTitle("All of your photos")
				.setActionBarTitle("Select Images")
				.textOnImagesSelectionLimitReached("You can't select any more.")
				.textOnNothingSelected("I need a photo!")
				.setSelectCircleStrokeColor(Color.parseColor("#ffffff"))
				.setRequestCode(1991)
				.startAlbum();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("you are onActivityResult ....CreateCustomPackFragment .........");
		// The picker returns the chosen URIs under the "intent_path" extra; they are appended to
		// the working pack, and a cancel changes nothing.
		if (requestCode == 1991) {

			switch (resultCode) {
				case Activity.RESULT_OK:
					System.out.println("image Select onActivityResult " + requestCode);
					ArrayList<Uri> imagePaths = data.getParcelableArrayListExtra("intent_path");
					System.out.println("image Select paths... " + imagePaths.toString());

					addUriToWorkingPack(imagePaths);

					break;
				case Activity.RESULT_CANCELED:
					break;
				default:
					break;
			}
		} else if (requestCode == AppConst.REQUEST_IMAGE_EDIT) {
			// Only a non-null sticker name is handed on; the sticker and position recorded in the
			// edit handler before the editor started sit in the same view model.
			if (resultCode == Activity.RESULT_OK) {
				String name = data.getStringExtra(AppConst.STICKER_NAME);
				String uri = data.getStringExtra(AppConst.STICKER_SAVED_LOCATION);
				if (name != null) {
					mViewModel.setSavedStickerData(name, uri);
				}
			}
		}
	}

	private void addUriToWorkingPack(ArrayList<Uri> imagePaths) {

		// Each picked URI becomes a Sticker with a null first argument, an empty list, the URI
		// string and false.
		ArrayList<Sticker> newStickers = new ArrayList<>();
		for (Uri uri : imagePaths) {
			newStickers.add(
					new Sticker(
							null,
							new ArrayList<>(),
							uri.toString(),
							false));
		}

		StickerPack packToUpdate;
		if (mViewModel.getWorkingPack().getValue() != null) {
			System.out.println("working pack not null ..........");
			packToUpdate =
					mViewModel.getWorkingPack().getValue();
			if (packToUpdate.getStickers() != null) {
				System.out.println("working pack getStickers not null...before add new links........."
						+ packToUpdate.getStickers().size());

				// keep the stickers already in the pack and append the new ones
				ArrayList<Sticker> mergedStickers = new ArrayList<>(packToUpdate.getStickers());
				mergedStickers.addAll(newStickers);
				// Setting a new list object rather than mutating the old one keeps the adapter's
				// earlier list unchanged until the observer replaces it.
				packToUpdate.setStickers(mergedStickers);

				System.out.println("working pack getStickers not null...after add new links........."
						+ packToUpdate.getStickers().size());
			} else {
				System.out.println("working pack getStickers null...");
				packToUpdate.setStickers(newStickers);

			}

		} else {
			System.out.println("working pack null and creating a new..........");
			// A new pack starts with empty strings, "1" and true, and gets a random identifier,
			// which the tray URI and the editor both use.
			packToUpdate =
					new StickerPack(
							"", "",
							"", "",
							"", "",
							"",
							"", "1", true);

			packToUpdate.setIdentifier(
					FileUtils.generateRandomIdentifier());

			packToUpdate.setStickers(newStickers);

		}

		// Setting the value fires the working-pack observer, so 5 existing stickers plus 3 picked
		// give a grid of 8, stickerCount 8 and a picker limit of 22 next time.
		mViewModel.setWorkingPack(packToUpdate);
	}


	@Override
	public void onCreateCustomPackFragRecyclerAdapterInteraction(Sticker selectedSticker, int adapterPosition, int action) {

		System.out.println("click...................");
		// Edit records the sticker and its position in the view model before opening the editor,
		// so the returned result can be matched to it.
		if (action == AppConst.BTN_ACTION_EDIT) {
			mViewModel.setSelectedSticker(selectedSticker);
			mViewModel.setSelectedStickerPos(adapterPosition);

			Intent intent = new Intent(getActivity(), ImageEditorMainActivity.class);

			Bundle bundle = new Bundle();

			String uri = "";
			// When editing an existing pack (action 2), a sticker's saved file URL is used if
			// present, else its original file URI; a new pack always uses the original URI.
			if (homeFragViewModel.getPackAction().getValue() != null &&
					homeFragViewModel.getPackAction().getValue() == 2) {
				if (selectedSticker.getSavedFileUrl() != null && !TextUtils.isEmpty(selectedSticker.getSavedFileUrl())) {
					uri = selectedSticker.getSavedFileUrl();
				} else {
					uri = selectedSticker.getActualFileUri();

				}
			} else {
				uri = selectedSticker.getActualFileUri();

			}
			bundle.putString(AppConst.STICKER_URI, uri);
			// The working pack's identifier tells the editor which pack the sticker belongs to; a
			// working pack must exist, as it does once its stickers fill the grid.
			bundle.putString(AppConst.STICKER_PACK_IDENTIFIER,
					mViewModel.getWorkingPack().getValue().getIdentifier());

			intent.putExtras(bundle);
			startActivityForResult(intent, AppConst.REQUEST_IMAGE_EDIT);
			System.out.println("click end...................");
		} else if (action == AppConst.BTN_ACTION_DELETE) {
			// Delete asks first; "Yes" passes the sticker and its grid position to the view model,
			// and "No" only closes the dialog.
			new MaterialAlertDialogBuilder(getActivity())

					.setTitle("Are you sure?")
					.setMessage("Deleting this Sticker will also remove it from your WhatsApp app.")

					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							mViewModel.deleteStickerFile(selectedSticker, adapterPosition);
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.show();
		}

	}
}
