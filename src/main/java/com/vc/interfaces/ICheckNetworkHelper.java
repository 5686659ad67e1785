/*
 * Checks whether the internet is reachable, refreshes connection info, sets or resets an SDK flag,
 * and reports the network name and DNS servers.
 */
package com.vc.interfaces;


/**
 * Network availability and the network the native engine is told about.
 */
public interface ICheckNetworkHelper extends IManagers {

    void sendCheckInetIntent();

    void refreshConnectionInfo(boolean isCallAvailableForClients);

    boolean isInInet();

    void setSdk(boolean isSdk);

    void resetSdk();

    void resetStates();

    void stopJniTransport();

    String getAvailableNetworkName();

    String[] getDNSServersList();
}
