/*
 * Fixed-behaviour ILoginFormsStateHelper that keeps no state, shared as one lazily created
 * instance. Its lifecycle and reset methods do nothing, selecting a server is ignored, and the
 * state it reports never changes.
 */
package com.vc.security;

import com.vc.interfaces.ILoginFormsStateHelper;
import com.vc.model.LoginFormsStateHelper;

public class LoginFormsStateHelperFake implements ILoginFormsStateHelper {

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
    public LoginFormsStateHelper.LogginFormsStates getState() {
        // Returns IDLE on every call, because neither setSelectServer nor resetFormStates changes
        // anything.
        return LoginFormsStateHelper.LogginFormsStates.IDLE;
    }

    @Override
    public void resetFormStates() {

    }

    @Override
    public void setSelectServer(boolean flag) {

    }

    /**
     * The nested holder class is loaded on the first call, so the instance is built then, once,
     * under the JVM's class-initialisation locking.
     */
    public static LoginFormsStateHelperFake getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    private static class SingletonHolder {
        public static final LoginFormsStateHelperFake HOLDER_INSTANCE = new LoginFormsStateHelperFake();
    }
}
