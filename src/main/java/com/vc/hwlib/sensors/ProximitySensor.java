/*
 * Wraps the device's default proximity sensor and turns its readings into a near/far boolean. The
 * constructor looks the sensor up through the application context. registerListener stores one
 * callback and subscribes this object at UI delay, after which each sensor event is passed to that
 * callback. A static flag records whether events are arriving: it is set by the first event after
 * registration and cleared by unregisterListener, and every instance shares it.
 */
package com.vc.hwlib.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.vc.app.App;
import com.vc.utils.convertvalues.DateTimeHelper;

public class ProximitySensor implements SensorEventListener {

    private static final String TAG = ProximitySensor.class.getSimpleName();
    private OnSensorTriggeredListener mSensorListener ;
    private SensorManager mSensorManager ;
    private Sensor mProximity ;
    /**
     * Because this is static, unregisterListener on one instance also clears it for any other
     * instance that is still registered.
     */
    private static boolean isProximitySensorEnabled = false ;

    public static boolean isProximitySensorEnabled(){
        return isProximitySensorEnabled ;
    }

    public interface OnSensorTriggeredListener {
        public void onSensorTriggered(boolean triggered) ;
    }

    public ProximitySensor(){
       mSensorManager = (SensorManager) App.getAppContext().getSystemService(Context.SENSOR_SERVICE) ;
      mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) ;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (App.getConfig().isDebug) Log.i(TAG,"Accuracy changed: " + accuracy) ;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        float maxRange = mProximity.getMaximumRange() ;
        if (App.getConfig().isDebug) Log.i(TAG, "distance = " + distance + "timestamp = "
                + DateTimeHelper.getTimeStringWithMilis(event.timestamp / 1000)
                + " getMaximumRange=" + maxRange);
        isProximitySensorEnabled = true ;
        if (mSensorListener !=null){
            mSensorListener.onSensorTriggered(distance < maxRange);
        }
    }

    public void registerListener(OnSensorTriggeredListener listener){
        // A second call replaces the stored callback, so only one listener is served at a time.
        mSensorListener = listener ;
        mSensorManager.registerListener(this, mProximity,
                SensorManager.SENSOR_DELAY_UI);
    }

    public void unregisterListener(){
        mSensorListener = null ;
        mSensorManager.unregisterListener(this);
        isProximitySensorEnabled = false ;
    }

}
