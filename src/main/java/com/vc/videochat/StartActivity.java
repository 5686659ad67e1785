/*
 * Launcher activity that reads the server list setting, falling back to the string resource, and
 * passes it to the SDK's start with the permission check on. It sets no content view of its own.
 */
package com.vc.videochat;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.vc.TrueConfSDK;

/**
 * The launcher: starts the SDK with the server list of the "server_list" setting (comma separated,
 * this machine by default) and does nothing else.
 */
public class StartActivity extends Activity {

    /**
     * Preference key; SdkTestSupport writes it before building this activity to choose the
     * servers.
     */
    public static final String SERVER_LIST = "server_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String servers = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(SERVER_LIST, getString(R.string.server_list));
        TrueConfSDK.getInstance().start(getApplicationContext(), servers, true);
    }
}
