/*
 * Holds a fixed list of device manufacturer and model pairs, built once when the lazily created
 * singleton is first requested.
 */
package com.vc.hwlib.sensors;

import com.vc.model.DeviceModel;

import java.util.ArrayList;

public class ProximitySensorBlacklist {

    ArrayList<DeviceModel> blacklist = new ArrayList<DeviceModel>();

    private ProximitySensorBlacklist(){
        fillBlacklist() ;
    }

    private void fillBlacklist() {
        DeviceModel mi4c = new DeviceModel("Xiaomi","Mi-4c") ;
        blacklist.add(mi4c);
        DeviceModel mi4s = new DeviceModel("Xiaomi","MI 4S") ;
        blacklist.add(mi4s);
        DeviceModel redmi3s = new DeviceModel("Xiaomi","Redmi 3S") ;
        blacklist.add(redmi3s);
        DeviceModel sonyC6603 = new DeviceModel("Sony", "C6603") ;
        blacklist.add(sonyC6603);
    }

    /**
     * The holder class is loaded, and the list filled, only on the first getInstance call, and
     * class initialization ensures the list is built once.
     */
    private static class BlacklistHolder {
        static final ProximitySensorBlacklist INSTANCE = new ProximitySensorBlacklist();
    }

    public static ProximitySensorBlacklist getInstance() {
        return BlacklistHolder.INSTANCE;
    }

    /**
     * Returns the live list, so any change one caller makes is seen by all others.
     */
    public ArrayList<DeviceModel> getBlackList(){
        return blacklist ;
    }
}
