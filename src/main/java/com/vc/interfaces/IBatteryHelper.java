/*
 * Feeds battery data in as a Bundle through update and reads the result back from getState.
 */
package com.vc.interfaces;

import android.os.Bundle;

import com.vc.hwlib.BatteryHelper;

/**
 * Battery state of the device.
 */
public interface IBatteryHelper extends IManagers {

    void update(Bundle bundle);

    BatteryHelper.BatteryState getState();
}
