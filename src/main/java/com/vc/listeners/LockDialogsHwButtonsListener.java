/*
 * Consumes the Menu and Search hardware keys so any dialog using this listener ignores them, and
 * passes every other key on; debug builds log each key and whether it was consumed.
 */
package com.vc.listeners;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import com.vc.app.App;

public class LockDialogsHwButtonsListener implements DialogInterface.OnKeyListener {

    private static final String TAG = LockDialogsHwButtonsListener.class.getSimpleName();

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean consumed = keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH;
        if (App.getConfig().isDebug)
            Log.e(TAG, "Dialog key pressed = " + keyCode + " consumed = " + consumed);
        return consumed;
    }
}
