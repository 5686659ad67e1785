/*
 * Groups managers into four nested interfaces (logic, data, hardware and utilities), each reached
 * through one top-level getter, so callers chain calls such as
 * getAppLogic().getConferenceManager(). The hardware group also holds two acquire/release pairs,
 * one for the sender and one for the receiver.
 */
package com.vc.interfaces;

import com.vc.jnilib.convention.JniMethodConvention;

/**
 * Access to the application's managers, grouped by area. Each getter hands back the manager that
 * runs in the current application state (a real one or its fake).
 */
public interface IManagersStorage {

    LogicManagers getAppLogic();

    DataManagers getData();

    HardwareManagers getHardware();

    UtilsManagers getUtils();

    interface LogicManagers {

        ICheckNetworkHelper getCheckNetworkHelper();

        JniMethodConvention getJniManager();

        ILoginFormsStateHelper getLoginFormsStateHelper();

        IConnectionChangesHandler getConnectionChangesHandler();

        IConferenceManager getConferenceManager();

        ICodecHelper getCodecManager();
    }

    interface DataManagers {

        ICallHistoryDatabaseManager getCallDbManager();

        IChatHistoryDatabaseManager getChatDbManager();

        INotificationsStorage getNotificationsStorage();

        /**
         * IPreferenceHolder does not extend IManagers, so the holder this returns has no
         * configure/start/stop life cycle.
         */
        IPreferenceHolder getPreferenceHolder();
    }

    interface HardwareManagers {

        IAudioManager getAudio();

        IBatteryHelper getBattery();

        IVibrationManager getVibrationManager();

        IVideoManager getVideo();

        /**
         * hardwareAcquireSender and hardwareReleaseSender form a pair, as do the two receiver
         * methods below.
         */
        void hardwareAcquireSender();

        void hardwareReleaseSender();

        void hardwareAcquireReceiver();

        void hardwareReleaseReceiver();
    }

    interface UtilsManagers {

        ILogcat getLogcat();
    }
}
