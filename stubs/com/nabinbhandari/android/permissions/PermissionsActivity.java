// Stand-in for the nabinbhandari Android Permissions library, which no Maven repository serves.
// Written for this app from its callers: a window-less activity that shows the rationale, asks
// the system for the missing permissions and reports the outcome to the pending handler.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

public class PermissionsActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONALE = "rationale";
    static final String EXTRA_TITLE = "rationale_title";
    private static final int REQUEST_CODE = 6739;

    private ArrayList<String> permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (savedInstanceState != null) {
            return; // the request is already on screen
        }
        String rationale = getIntent().getStringExtra(EXTRA_RATIONALE);
        if (TextUtils.isEmpty(rationale)) {
            request();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra(EXTRA_TITLE))
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> request())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> report(permissions))
                .setOnCancelListener(dialog -> report(permissions))
                .show();
    }

    private void request() {
        requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < requested.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(requested[i]);
            }
        }
        report(denied);
    }

    private void report(ArrayList<String> denied) {
        PermissionHandler handler = Permissions.pendingHandler;
        Permissions.pendingHandler = null;
        finish();
        if (handler == null) {
            return;
        }
        if (denied.isEmpty()) {
            handler.onGranted();
        } else {
            handler.onDenied(this, denied);
        }
    }
}
