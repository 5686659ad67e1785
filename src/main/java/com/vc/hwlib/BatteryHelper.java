/*
 * Keeps the latest battery snapshot as an immutable BatteryState inside an AtomicReference, so
 * each reader gets one consistent state. update builds a new state from a Bundle of BatteryManager
 * extras and swaps it in; until the first non-null update, getState returns a default full-battery
 * state. The configure, start and stop methods do nothing, so the Bundle must be fed in from
 * outside.
 */
package com.vc.hwlib;

import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;

import com.vc.interfaces.IBatteryHelper;

import java.util.concurrent.atomic.AtomicReference;

public class BatteryHelper implements IBatteryHelper {
    
    private static class SingletonHolder {
        public static final BatteryHelper HOLDER_INSTANCE = new BatteryHelper();
    }
    
    public static BatteryHelper getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }
    
    private static final String TAG = "BatteryHelper";
    private static final boolean PRINT_LOG = false;
    
    public static final class BatteryState {
        
        /**
         * Shared default: level 100 of scale 100, status full, plugged into USB, temperature 300
         * (30 after getTemperature) and voltage 5000.
         */
        public static final BatteryState DEFAULT_STATE = new BatteryState();
        
        /**
         * Fallback for integer extras missing from the Bundle.
         */
        private static final int UNKNOWN = -1;
        
        private final int mHealth;
        private final int mIconSmall;
        private final int mLevel;
        private final int mPlugged;
        private final boolean mPresent;
        private final int mScale;
        private final int mStatus;
        private final String mTechnology;
        private final int mTemperature;
        private final int mVoltage;
        
        private static final boolean DEFAULT_BATTERY_PRESENT = true;
        private static final int DEFAULT_LEVEL = 100;
        private static final int DEFAULT_SCALE = 100;
        private static final int DEFAULT_TEMPERATURE = 300;
        private static final int DEFAULT_VOLTAGE = 5000;
        private static final String DEFAULT_TECHNOLOGY = "Li-ion";
        
        public BatteryState() {
            mHealth = BatteryManager.BATTERY_HEALTH_GOOD;
            mIconSmall = UNKNOWN;
            mLevel = DEFAULT_LEVEL;
            mPlugged = BatteryManager.BATTERY_PLUGGED_USB;
            mPresent = DEFAULT_BATTERY_PRESENT;
            mScale = DEFAULT_SCALE;
            mStatus = BatteryManager.BATTERY_STATUS_FULL;
            mTechnology = DEFAULT_TECHNOLOGY;
            mTemperature = DEFAULT_TEMPERATURE;
            mVoltage = DEFAULT_VOLTAGE;
        }
        
        /**
         * Missing integer extras become UNKNOWN; a missing EXTRA_PRESENT reads as false and a
         * missing technology as null.
         */
        public BatteryState(Bundle bundle) {
            mHealth = bundle.getInt(BatteryManager.EXTRA_HEALTH, UNKNOWN);
            mIconSmall = bundle.getInt(BatteryManager.EXTRA_ICON_SMALL, UNKNOWN);
            mLevel = bundle.getInt(BatteryManager.EXTRA_LEVEL, UNKNOWN);
            mPlugged = bundle.getInt(BatteryManager.EXTRA_PLUGGED, UNKNOWN);
            mPresent = bundle.getBoolean(BatteryManager.EXTRA_PRESENT);
            mScale = bundle.getInt(BatteryManager.EXTRA_SCALE, UNKNOWN);
            mStatus = bundle.getInt(BatteryManager.EXTRA_STATUS, UNKNOWN);
            mTechnology = bundle.getString(BatteryManager.EXTRA_TECHNOLOGY);
            mTemperature = bundle.getInt(BatteryManager.EXTRA_TEMPERATURE, UNKNOWN);
            mVoltage = bundle.getInt(BatteryManager.EXTRA_VOLTAGE, UNKNOWN);
        }
        
        public int batteryPercentage() {
            // Float arithmetic avoids integer division: level 45 of scale 50 gives 100f * 45 / 50
            // = 90.0, cast to 90; fractions are truncated toward zero.
            return (int) (100f * mLevel / mScale);
        }
        
        public int getTemperature() {
            // The extra is in tenths of a degree Celsius; integer division truncates, so 305 gives
            // 30.
            return mTemperature / 10;
        }
        
        public boolean isCharging() {
            // A full battery counts as charging as well as one reported charging.
            return mStatus == BatteryManager.BATTERY_STATUS_CHARGING || mStatus == BatteryManager.BATTERY_STATUS_FULL;
        }
        
        @Override
        public String toString() {
            return "BatteryState [health=" + mHealth + ", iconSmall=" + mIconSmall + ", level=" + mLevel + ", plugged="
                    + mPlugged + ", present=" + mPresent + ", scale=" + mScale + ", status=" + mStatus + ", technology="
                    + mTechnology + ", temperature=" + mTemperature + ", voltage=" + mVoltage + "]";
        }
        
    }
    
    /**
     * Starts at the shared default so getState never returns null.
     */
    private final AtomicReference<BatteryState> mState = new AtomicReference<>(BatteryState.DEFAULT_STATE);
    
    @Override
    public void configureManager() {
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
    
    @Override
    public BatteryState getState() {
        return mState.get();
    }
    
    @Override
    public void startManager() {
    }
    
    @Override
    public void stopManager() {
    }
    
    @Override
    public void update(Bundle bundle) {
        // A null Bundle leaves the previous state in place.
        if (bundle == null) {
            return;
        }
        
        BatteryState newState = new BatteryState(bundle);
        // The old state is read only for the log line below.
        BatteryState oldState = mState.get();
        mState.set(newState);
        
        if (PRINT_LOG) {
            Log.i(TAG, "oldState=" + oldState + " newState=" + newState);
        }
    }
    
}
