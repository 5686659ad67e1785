/*
 * Plays one AudioTask at a time through a single MediaPlayer and, unless the preference to ignore
 * the proximity sensor is set, polls that sensor once a second to switch audio between the
 * earpiece and the speaker. play builds a fresh player for each task and discards any earlier one.
 * It takes the source from a file path or a raw resource, sets ringtone attributes, then prepares
 * synchronously before starting. releaseMp is the teardown used both by callers and by onError: it
 * stops polling, clears the static flag, undoes earpiece routing and frees the player. mMp,
 * mHandler, mRunnable and mRoutedToEarpiece are shared between these methods and the polling
 * runnable.
 */
package com.vc.hwlib.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.data.struct.AudioTask;
import com.vc.hwlib.display.ProximityScreenLockHelper;
import com.vc.hwlib.sensors.ProximitySensor;

import java.io.IOException;

public class PlaySoundHelper implements MediaPlayer.OnErrorListener {

    private static final boolean PRINT_LOG = false;

    /**
     * Static, so every instance shares it; play sets it only when proximity polling starts, and
     * releaseMp clears it.
     */
    public static boolean isNotificationSoundPlaying = false;

    private PreferencesManager pm = new PreferencesManager(App.getAppContext());
    private MediaPlayer mMp;

    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * True while the polling runnable has switched the audio system to communication mode with the
     * speakerphone off; releaseMp reads it to decide whether to restore normal mode.
     */
    private boolean mRoutedToEarpiece;

    /**
     * Exceptions are printed and swallowed, so a bad path or resource leaves the player without
     * data, and the prepare call in play then fails inside its own catch.
     */
    private void setDataSource(AudioTask task, MediaPlayer mp) {
        String path = task.path;

        try {
            if (path == null) {
                // No file path given, so play the bundled raw resource
                AssetFileDescriptor afd = App.getAppContext().getResources().openRawResourceFd(task.resId);
                // Offset and length are passed because a raw resource descriptor can point into
                // the packed resource file rather than a standalone file.
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
            } else {
                mp.setDataSource(path);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int errorNumber, int val) {
        // Returning true marks the error as handled, so the platform does not also call an
        // OnCompletionListener.
        releaseMp();
        return true;
    }

    public void releaseMp() {
        // Cancels the pending poll so the runnable cannot re-route audio after the player is gone.
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        isNotificationSoundPlaying = false;
        // Normal mode and the speaker are restored only if the poller had switched to the
        // earpiece; otherwise the audio mode is left as it was.
        if (mRoutedToEarpiece) {
            mRoutedToEarpiece = false;
            AudioManager am = ((AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE));
            am.setMode(AudioManager.MODE_NORMAL);
            am.setSpeakerphoneOn(true);
        }

        if (mMp != null) {
            // Listeners are cleared before release so no callback reaches this helper for a player
            // it no longer owns; nulling mMp makes a repeated releaseMp skip this block.
            mMp.reset();
            mMp.setOnCompletionListener(null);
            mMp.setOnPreparedListener(null);
            mMp.setOnErrorListener(null);
            mMp.release();
            mMp = null;
        }
    }

    @SuppressWarnings("deprecation")
    public void play(AudioTask task) {
        if (task == null) {
            return;
        }

        // Discards the player from an earlier task so only one sound plays at a time.
        if (mMp != null) {
            mMp.stop();
            mMp.reset();
            mMp.setOnCompletionListener(null);
            mMp.setOnPreparedListener(null);
            mMp.setOnErrorListener(null);
            mMp.release();
        }
        mMp = new MediaPlayer();
        mMp.reset();

        setDataSource(task, mMp);

        AudioManager am = ((AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMp.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build());
        } else {
            // Before Lollipop the ring stream takes the place of the ringtone usage attribute.
            mMp.setAudioStreamType(AudioManager.STREAM_RING);
        }

        // A loopCount of 0 loops the sound until releaseMp; any other value plays the file once
        // through.
        mMp.setLooping(task.loopCount == 0);

        mMp.setOnErrorListener(this);

        // Keeps the CPU awake during playback, which requires the WAKE_LOCK permission.
        mMp.setWakeMode(App.getAppContext(), PowerManager.PARTIAL_WAKE_LOCK);

        // Stops the poller left over from an earlier task before a new one may replace it.
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }

        if (!pm.isIgnoreProximitySensor()) {
            // The Handler binds to the calling thread's Looper, so play must run on a thread that
            // has one, and the runnable then runs on that same thread.
            mHandler = new Handler();
            isNotificationSoundPlaying = true;
            // Polls the proximity sensor and routes audio to the earpiece while it is near
            mRunnable = new Runnable() {

                private boolean mFirstRun = true;
                private boolean mLastState;
                private final ProximityScreenLockHelper mScreenLockHelper = ProximityScreenLockHelper.getInstance();

                @Override
                public void run() {
                    if (ProximitySensor.isProximitySensorEnabled()) {
                        final boolean isNear = mScreenLockHelper.isProximityNear();

                        if (mFirstRun) {
                            mFirstRun = false;
                            // Setting the last state to the opposite of the first reading makes
                            // the comparison below fire once, so routing always matches the sensor
                            // from the first poll.
                            mLastState = !isNear;
                        }

                        if (mLastState != isNear) {
                            mLastState = isNear;
                            if (isNear) {
                                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                am.setSpeakerphoneOn(false);
                                mRoutedToEarpiece = true;
                            } else {
                                am.setMode(AudioManager.MODE_NORMAL);
                                am.setSpeakerphoneOn(true);
                                mRoutedToEarpiece = false;
                            }
                        }
                    }

                    // Reschedules itself every second until releaseMp or a later play removes it,
                    // and keeps polling even while the sensor is disabled.
                    mHandler.postDelayed(this, 1000);
                }
            };

            mHandler.postDelayed(mRunnable, 1000);

        }

        try {
            // prepare blocks until the source is ready; failures are printed and the player stays
            // silent.
            mMp.prepare();
            mMp.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replays the sound a fixed number of extra times: each completion of the player it was built
     * with decrements the count and restarts from position 0. Example: a count of 2 gives three
     * plays in total. It stops when the count reaches 0 or any step throws.
     */
    private static class LoopOnCompletionListener implements MediaPlayer.OnCompletionListener {
        private final MediaPlayer mMp;
        private int mLoopCount;

        public LoopOnCompletionListener(int loopCount, MediaPlayer mp) {
            mLoopCount = loopCount;
            mMp = mp;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                if (mLoopCount > 0 && mMp == mp) {
                    mLoopCount--;
                    mMp.stop();
                    mMp.seekTo(0);
                    mMp.start();
                } else {
                    mMp.stop();
                    mLoopCount = 0;
                }
            } catch (Exception e) {
                mMp.stop();
                mLoopCount = 0;
            }
        }
    }
}
