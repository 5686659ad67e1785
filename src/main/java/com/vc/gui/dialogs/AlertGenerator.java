/*
 * Resource ids are turned into text on the calling thread. Only building and showing the toast is
 * posted, and it uses the application context and LENGTH_SHORT.
 */
package com.vc.gui.dialogs;

import android.widget.Toast;

import com.vc.app.App;

/**
 * Short messages to the user. Callable from any thread: the toast is shown on the app handler.
 */
public class AlertGenerator {

    private AlertGenerator() {
    }

    public static void showToast(final int resId) {
        showToast(App.getAppContext().getString(resId));
    }

    public static void showToast(final String text) {
        App.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getAppContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
