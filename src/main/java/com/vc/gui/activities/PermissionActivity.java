/*
 * Collects the call permissions not yet granted, requests them in one dialog and finishes after
 * the answer.
 */
package com.vc.gui.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the run-time permissions a call needs (microphone and camera) that are not granted yet,
 * and closes once the user has answered, or at once when nothing is missing.
 */
public class PermissionActivity extends TCBaseActivity {

    /**
     * Any value works here, as long as onRequestPermissionsResult compares against the same one.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1;
    private static final String[] CALL_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<String> missing = new ArrayList<>();
        // Only ungranted permissions are requested; if the microphone is already allowed, only
        // CAMERA is asked for.
        for (String permission : CALL_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }

        if (missing.isEmpty()) {
            // Nothing is missing, so the screen closes without showing a dialog.
            finish();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not read; the screen closes whether the user allowed or denied.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            finish();
        }
    }
}
