/*
 * Classifies the running device once, on the first getInstance call, by comparing its manufacturer
 * and model against a fixed set of known pairs, and exposes the result through boolean queries. It
 * also decides once whether the device counts as using an external camera, based on the app theme,
 * TV mode and the matched model.
 */
package com.vc.hwlib.video;

import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.hwlib.DeviceInfo;
import com.vc.model.DeviceModel;
import com.vc.utils.ConfigurationHelper;

public class DeviceList{

    private final ModelsEnum m_model;
    private final boolean isInTheExternalCameraDevicesList;

    private enum ModelsEnum{
        NvidiaShield,
        M8SPROL,
        T95ZPlus,
        MXIVTelos,
        GrandstreamGVC3210,
        AmlogicX96mini,
        Sony_E5823,
        Huawei_BLN_L21,
        Sony_H8324,
        /**
         * Unknown covers every device that matches none of the pairs in the constructor.
         */
        Unknown,
    }

    private static class ListHolder {
        static final DeviceList INSTANCE = new DeviceList();
    }

    public static DeviceList getInstance() {
        return DeviceList.ListHolder.INSTANCE;
    }


    /**
     * The comparison relies on DeviceModel equality, and the first matching pair wins. Any other
     * device is Unknown, so every model query below returns false for it, and only the theme and
     * TV-mode rule can still put it on the external camera list.
     */
    private DeviceList() {
        DeviceModel deviceModel = new DeviceModel(DeviceInfo.getDeviceManufacturer(), DeviceInfo.getDeviceModel());
        ModelsEnum model = ModelsEnum.Unknown;
        if (deviceModel.equals(new DeviceModel("NVIDIA", "SHIELD Android TV"))){
            model = ModelsEnum.NvidiaShield;
        } else if (deviceModel.equals(new DeviceModel("VS", "M8S PRO L"))){
            model = ModelsEnum.M8SPROL;
        } else if (deviceModel.equals(new DeviceModel("T95Z Plus", "Android TV Box"))){
            model = ModelsEnum.T95ZPlus;
        } else if (deviceModel.equals(new DeviceModel("Netxeon", "MXIV Telos"))){
            model = ModelsEnum.MXIVTelos;
        } else if (deviceModel.equals(new DeviceModel("Grandstream", "GVC3210"))){
            model = ModelsEnum.GrandstreamGVC3210;
        } else if (deviceModel.equals(new DeviceModel("Amlogic", "X96mini"))){
            model = ModelsEnum.AmlogicX96mini;
        } else if (deviceModel.equals(new DeviceModel("Sony", "E5823"))){
            model = ModelsEnum.Sony_E5823;
        } else if (deviceModel.equals(new DeviceModel("HUAWEI", "BLN-L21"))){
            model = ModelsEnum.Huawei_BLN_L21;
        } else if (deviceModel.equals(new DeviceModel("Sony", "H8324"))){
            model = ModelsEnum.Sony_H8324;
        }

        m_model = model;
        boolean isOnTheList = false;
        // The default theme in TV mode puts any device on the list whatever its model; otherwise
        // only six of the nine recognised models are on it.
        if ((PreferencesManager.isDefaultAppTheme() && ConfigurationHelper.isAndroidTvMode(App.getAppContext()))){
            isOnTheList = true;
        } else {
            switch (m_model){
                case NvidiaShield:
                case M8SPROL:
                case T95ZPlus:
                case MXIVTelos:
                case GrandstreamGVC3210:
                case AmlogicX96mini:
                    isOnTheList = true;
                    break;
            }
        }

        // Both fields are fixed at construction, so later theme or mode changes are never
        // reflected by this instance.
        isInTheExternalCameraDevicesList = isOnTheList;
    }

    public final boolean isHuaweiBLN_L21(){
        return m_model == ModelsEnum.Huawei_BLN_L21;
    }
    public final boolean isSony_E5823(){
        return m_model == ModelsEnum.Sony_E5823;
    }
    public final boolean isNvidiaShield(){
        return m_model == ModelsEnum.NvidiaShield;
    }
    public final boolean isSony_H8324(){
        return m_model == ModelsEnum.Sony_H8324;
    }
    public final boolean isInTheExternalCameraDevicesList(){
        return isInTheExternalCameraDevicesList;
    }

}
