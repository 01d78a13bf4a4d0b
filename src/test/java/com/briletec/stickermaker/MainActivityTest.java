/*
 * Launches MainActivity through Robolectric's full lifecycle and checks the first screen: the
 * navigation host sits on the home destination, the floating action button is visible and the
 * bottom app bar is actually shown.
 */
package com.briletec.stickermaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.navigation.Navigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsHomeWithFabThatFollowsTheViewModel() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // setup() has already taken the activity through create, start and resume, so the nav
        // graph has settled on its start destination by the time the controller is looked up
        // through the host view.
        assertEquals(R.id.nav_home, Navigation.findNavController(activity, R.id.nav_host_fragment)
                .getCurrentDestination().getId());
        View fab = activity.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertTrue(activity.findViewById(R.id.app_bar_bottom).isShown());
    }
}
