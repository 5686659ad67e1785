/*
 * getState returns a LogginFormsStates value; callers reset the form states or set the
 * select-server flag.
 */
package com.vc.interfaces;

import com.vc.model.LoginFormsStateHelper.LogginFormsStates;

/**
 * Which login form is shown, from the login and connection state.
 */
public interface ILoginFormsStateHelper extends IManagers {

    LogginFormsStates getState();

    void resetFormStates();

    void setSelectServer(boolean newSelectServerState);
}
