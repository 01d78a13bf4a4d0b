package com.briletec.stickermaker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.briletec.stickermaker.ui.about.AboutPageFragment;

/**
 * Shows the about page. Its layout carries the bottom bar and fab that AboutPageFragment looks up
 * in the host activity.
 */
public class AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // After a restart the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.about_container, AboutPageFragment.newInstance())
                    .commit();
        }
    }
}
