/*
 * Shows a placeholder text from its own view model while taking over the host activity's bottom
 * app bar and floating action button. onCreateView swaps the bar's menu, hides the fab and turns
 * the bar's navigation icon into a back press. onStop shows the fab again when the screen stops.
 */
package com.briletec.stickermaker.ui.market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.briletec.stickermaker.R;

public class StickerMarketFragment extends Fragment {

    StickerMarketViewModel stickerMarketViewModel;
    BottomAppBar bottomAppBar;
    FloatingActionButton fab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to this fragment, so the view model is not shared with other screens.
        stickerMarketViewModel = new ViewModelProvider(this).get(StickerMarketViewModel.class);
        View root = inflater.inflate(R.layout.fragment_sticker_market, container, false);
        final TextView textView = root.findViewById(R.id.text_gallery);
        stickerMarketViewModel.getText().observe(getViewLifecycleOwner(), textView::setText);
        // The bar and the fab are looked up in the activity, not in root, because they belong to
        // the host layout.
        bottomAppBar = getActivity().findViewById(R.id.app_bar_bottom);
        bottomAppBar.replaceMenu(R.menu.sticker_market_menu);
        fab = getActivity().findViewById(R.id.fab);
        fab.hide();
        // Routes through the back dispatcher so the activity's usual back handling applies.
        bottomAppBar.setNavigationOnClickListener(v -> {
            requireActivity().onBackPressed();
        });
        return root;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the hide from onCreateView so other screens get their fab back.
        fab.show();
    }
}
