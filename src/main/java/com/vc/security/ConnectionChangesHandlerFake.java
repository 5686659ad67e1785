/*
 * Provides an IConnectionChangesHandler that always reports a client that is not logged in: not
 * connected, login NOT_COMPLETED, server CONNECTING on ONLINE_SERVICE, keep-alive on. Transitions
 * and setters do nothing, so these answers never change. The shared instance lives in a holder
 * class initialised on the first getInstance call.
 */
package com.vc.security;

import com.vc.data.enums.AppLoginState;
import com.vc.data.enums.FutureLoginType;
import com.vc.data.enums.ServerState;
import com.vc.data.enums.ServerType;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.model.ExternalInitiatedLoginStateHolder;

public class ConnectionChangesHandlerFake implements IConnectionChangesHandler {

    /**
     * The JVM initialises the holder once, on first access, and serialises that step, so
     * concurrent callers get the same instance.
     */
    private static class SingletonHolder {
        public static final ConnectionChangesHandlerFake HOLDER_INSTANCE = new ConnectionChangesHandlerFake();
    }

    public static ConnectionChangesHandlerFake getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isOldClient() {
        return false;
    }

    @Override
    public AppLoginState getLoginState() {
        return AppLoginState.NOT_COMPLETED;
    }

    @Override
    public ServerState getServerState() {
        return ServerState.CONNECTING;
    }

    /**
     * Returns a new holder each call, so changes to it are not kept.
     */
    @Override
    public ExternalInitiatedLoginStateHolder getExternalInitiatedLoginState() {
        return new ExternalInitiatedLoginStateHolder();
    }

    @Override
    public ServerType getServerType() {
        return ServerType.ONLINE_SERVICE;
    }

    @Override
    public boolean isKeepAlive() {
        return true;
    }

    @Override
    public boolean isLoggedInOnlineMode() {
        return false;
    }

    @Override
    public boolean isConnectedInOnlineMode() {
        return false;
    }

    @Override
    public boolean isServerChange() {
        return false;
    }

    /**
     * This reset and the login transitions below have empty bodies.
     */
    @Override
    public void resetConnectionStates() {

    }

    @Override
    public void setFutureLoginType(FutureLoginType futureLoginType) {

    }

    @Override
    public void toLoginNotCompletedState() {

    }

    @Override
    public void setServerChange(boolean isServerChange) {

    }

    @Override
    public void updateServerConnection() {

    }

    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }

    @Override
    public void toLoginInProcessState() {

    }

    @Override
    public void toLoggedInState() {

    }
}
