package com.briletec.stickermaker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Launcher activity: hosts the navigation graph with the shared bottom bar and fab that each
 * screen sets up for itself.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Home has no navigation icon; every other screen shows the back arrow its own listener handles.
        BottomAppBar bottomAppBar = findViewById(R.id.app_bar_bottom);
        ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController()
                .addOnDestinationChangedListener((controller, destination, arguments) ->
                        bottomAppBar.setNavigationIcon(destination.getId() == R.id.nav_home ? null
                                : getDrawable(R.drawable.ic_arrow_back_black_24dp)));
        FloatingActionButton fab = findViewById(R.id.fab);
        MainActivityViewModel mainActivityViewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);
        mainActivityViewModel.fabVisibleStatus.observe(this, visible -> {
            if (visible) {
                fab.show();
            } else {
                fab.hide();
            }
        });
    }
}
