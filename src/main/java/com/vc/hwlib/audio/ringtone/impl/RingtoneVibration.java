/*
 * Drives the device vibrator for the ringtone vibration modes listed in its constants. Each mode
 * method maps to either a repeating waveform or a single one-shot pulse. performLongVibration and
 * performOneShotVibration use the VibrationEffect API on Android O and later, and the older
 * vibrate calls before it. The Vibrator service is looked up once and reused, and stopVibrate
 * cancels whatever is running.
 */
package com.vc.hwlib.audio.ringtone.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.IntDef;

import com.vc.app.App;
import com.vc.hwlib.audio.AudioHelper;
import com.vc.hwlib.audio.ringtone.interfaces.IRingtoneVibration;
import com.vc.utils.OsVersionInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressLint("MissingPermission")
public class RingtoneVibration implements IRingtoneVibration
{
    private Vibrator mVibratorService;

    private static final int ONE_SHOT_DURATION = 1000;
    /**
     * Timings in milliseconds: wait 0, vibrate 400, pause 200, vibrate 400; the long pattern
     * doubles each buzz to 800.
     */
    private static final long[] DEFAULT_VIBRATE_PATTERN = {0, 400, 200, 400};
    private static final long[] LONG_VIBRATE_PATTERN = {0, 800, 200, 800};

    /**
     * RingtonePlayer matches the stored vibration mode against these values.
     */
    public static final int VIBRATION_OFF = 0;
    public static final int VIBRATION_MODE_DEFAULT = 1;
    public static final int VIBRATION_MODE_SHORT = 2;
    public static final int VIBRATION_MODE_LONG = 3;
    public static final int VIBRATION_MODE_ONLY_IF_SILENT = 4;

    /**
     * Source-only annotation that lets lint flag ints outside these five values wherever
     * VibrationMode is applied.
     */
    @IntDef(value = {VIBRATION_OFF, VIBRATION_MODE_DEFAULT, VIBRATION_MODE_SHORT, VIBRATION_MODE_LONG, VIBRATION_MODE_ONLY_IF_SILENT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VibrationMode
    {
    }

    private Vibrator getVibratorService()
    {
        if (mVibratorService == null) {
            mVibratorService = (Vibrator) App.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        }

        return mVibratorService;
    }

    /**
     * repeat is the pattern index to loop back to, or -1 for no repeat; callers pass 0, so the
     * whole pattern repeats until stopVibrate.
     */
    private void performLongVibration(long[] pattern, int repeat)
    {
        if (OsVersionInfo.hasO()) {
            VibrationEffect effect = VibrationEffect.createWaveform(pattern, repeat);
            getVibratorService().vibrate(effect);
        } else {
            getVibratorService().vibrate(pattern, repeat);
        }
    }

    private void performOneShotVibration(int duration)
    {
        if (OsVersionInfo.hasO()) {
            // DEFAULT_AMPLITUDE leaves the vibration strength to the device.
            VibrationEffect effect = VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE);
            getVibratorService().vibrate(effect);
        } else {
            getVibratorService().vibrate(duration);
        }
    }

    @Override
    public void defaultVibration()
    {
        performLongVibration(DEFAULT_VIBRATE_PATTERN, 0);
    }

    @Override
    public boolean hasVibration()
    {
        return getVibratorService().hasVibrator();
    }

    @Override
    public void longVibration()
    {
        performLongVibration(LONG_VIBRATE_PATTERN, 0);
    }

    @Override
    public void shortVibration()
    {
        performOneShotVibration(ONE_SHOT_DURATION);
    }

    @Override
    public void stopVibrate()
    {
        // Cancels a looping waveform as well as a one-shot pulse still running.
        getVibratorService().cancel();
    }

    @Override
    public void vibrateOnlyInTheSilentMode()
    {
        AudioHelper audioHelper = new AudioHelper();

        // The default repeating pattern runs only when AudioHelper reports the silent mode
        // setting; otherwise nothing vibrates.
        if (audioHelper.defineIfSilentModeSetting()) {
            defaultVibration();
        }
    }
}
