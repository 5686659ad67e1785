/*
 * Tracks server connection and login state. toLoginNotCompletedState, toLoginInProcessState and
 * toLoggedInState move the login state, and getLoginState reads it back. Callers also set and read
 * a server-change flag, pick a FutureLoginType, and call updateServerConnection or
 * resetConnectionStates.
 */
package com.vc.interfaces;

import com.vc.data.enums.AppLoginState;
import com.vc.data.enums.FutureLoginType;
import com.vc.data.enums.ServerState;
import com.vc.data.enums.ServerType;
import com.vc.model.ExternalInitiatedLoginStateHolder;

/**
 * Connection to the server and login state.
 */
public interface IConnectionChangesHandler extends IManagers {

    ServerType getServerType();

    boolean isConnected();

    boolean isConnectedInOnlineMode();

    boolean isOldClient();

    AppLoginState getLoginState();

    boolean isLoggedInOnlineMode();

    void resetConnectionStates();

    void toLoginNotCompletedState();

    void toLoginInProcessState();

    void toLoggedInState();

    ServerState getServerState();

    boolean isServerChange();

    void setServerChange(boolean isChanged);

    boolean isKeepAlive();

    void setFutureLoginType(FutureLoginType futureLoginType);

    void updateServerConnection();

    ExternalInitiatedLoginStateHolder getExternalInitiatedLoginState();
}
