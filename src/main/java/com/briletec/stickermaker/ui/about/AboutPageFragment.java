/*
 * Shows an about screen, built with the about-page library, inside the layout's main content
 * frame, listing the app version, a contact email and a store link. When creating its view it also
 * takes over the host activity's bottom app bar, swapping in its own menu and making the
 * navigation button go back. The activity's floating action button is hidden while the fragment is
 * resumed and shown again once it stops, so the two lifecycle callbacks must stay paired.
 */
package com.briletec.stickermaker.ui.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.briletec.stickermaker.BuildConfig;
import com.briletec.stickermaker.R;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class AboutPageFragment extends Fragment {

    FrameLayout mainContent;
    View view;

    BottomAppBar bottomAppBar;
    FloatingActionButton fab;

    public static AboutPageFragment newInstance() {
        return new AboutPageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.about_page_fragment, container, false);
        mainContent=view.findViewById(R.id.main_content);

        mainContent.addView(setupAboutUsPage());

        /** handle navigation */
        bottomAppBar=getActivity().findViewById(R.id.app_bar_bottom);
        // The bar and FAB are looked up in the activity layout, not this fragment's view, so the
        // activity must contain both ids, and this menu swap replaces whatever menu it showed
        // before.
        bottomAppBar.replaceMenu(R.menu.about_page_menu);
        fab=getActivity().findViewById(R.id.fab);
        bottomAppBar.setNavigationOnClickListener(view -> requireActivity().onBackPressed());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The FAB is set in onCreateView, which runs before onResume, so it is already set here.
        fab.hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        fab.show();
    }

    private View setupAboutUsPage()
    {
        Element versionElement = new Element();
        // VERSION_NAME comes from the build configuration, so the version shown always matches the
        // installed build.
        versionElement.setTitle("App Version : " + BuildConfig.VERSION_NAME);

        return new AboutPage(getActivity())
                .isRTL(false)
                .setImage(R.drawable.ic_sticker_champ_logo_final)
                .addItem(versionElement)
                .addGroup("Connect with us")
                .addEmail("contact@app.example")
                .addPlayStore("com.briletec.stickermaker")
                .create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
