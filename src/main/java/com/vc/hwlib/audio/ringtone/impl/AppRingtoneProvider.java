/*
 * Loads the device's ringtone and notification sound lists on a background executor, and exposes
 * each list as LiveData of a map from title to a URI string. The first provide call creates the
 * LiveData and starts the load. Later calls return the same object, whose value stays null until
 * the loader posts the map. One shared instance comes from getInstance.
 */
package com.vc.hwlib.audio.ringtone.impl;

import android.database.Cursor;
import android.media.RingtoneManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.vc.app.App;
import com.vc.hwlib.audio.ringtone.interfaces.IRingtoneProvider;
import com.vc.utils.ConcurrencyUtils;

import java.util.Map;
import java.util.TreeMap;

public class AppRingtoneProvider implements IRingtoneProvider
{
    private AppRingtoneProvider() {}

    private MutableLiveData<Map<String, String>> defaultMelodies;
    private MutableLiveData<Map<String, String>> defaultNotificationSounds;

    public static AppRingtoneProvider getInstance()
    {
        return Holder.INSTANCE;
    }

    /**
     * Titles are the keys of a TreeMap, so entries come out sorted by title, and a repeated title
     * keeps only the last sound read; each value is the cursor's base URI followed by '/' and the
     * row id.
     */
    private Map<String, String> obtain(RingtoneManager ringtoneManager, int type)
    {
        ringtoneManager.setType(type);

        Cursor ringtoneCursor = ringtoneManager.getCursor();
        Map<String, String> ringtones = new TreeMap<>();

        while (ringtoneCursor.moveToNext()) {
            ringtones.put(
                    ringtoneCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX),
                    ringtoneCursor.getString(RingtoneManager.URI_COLUMN_INDEX) + '/' + ringtoneCursor.getString(RingtoneManager.ID_COLUMN_INDEX)
            );
        }

        // The cursor is closed once every row has been copied, since the map holds all that
        // callers use.
        ringtoneCursor.close();

        return ringtones;
    }

    private void obtainDefaultMelodies(RingtoneManager ringtoneManager)
    {
        Map<String, String> ringtones = obtain(ringtoneManager, RingtoneManager.TYPE_RINGTONE);
        // postValue hands the map to the main thread, so observers see it after this background
        // task ends.
        defaultMelodies.postValue(ringtones);
    }

    private void obtainDefaultNotificationSounds(RingtoneManager ringtoneManager)
    {
        Map<String, String> ringtones = obtain(ringtoneManager, RingtoneManager.TYPE_NOTIFICATION);
        defaultNotificationSounds.postValue(ringtones);
    }

    @Override
    public LiveData<Map<String, String>> provideDefaultMelodies()
    {
        // Only the first call starts a load; because the LiveData then exists, the list is read
        // just once.
        if (defaultMelodies == null) {
            defaultMelodies = new MutableLiveData<>();
            ConcurrencyUtils.provideExecutor().execute(() -> obtainDefaultMelodies(new RingtoneManager(App.getAppContext())));
        }

        return defaultMelodies;
    }

    @Override
    public LiveData<Map<String, String>> provideDefaultNotificationSounds()
    {
        if (defaultNotificationSounds == null) {
            defaultNotificationSounds = new MutableLiveData<>();
            ConcurrencyUtils.provideExecutor().execute(() -> obtainDefaultNotificationSounds(new RingtoneManager(App.getAppContext())));
        }

        return this.defaultNotificationSounds;
    }

    /**
     * Holder is initialised on first access to INSTANCE, which gives one lazily created instance
     * without explicit locking.
     */
    static class Holder {
        static final AppRingtoneProvider INSTANCE = new AppRingtoneProvider();
    }
}
