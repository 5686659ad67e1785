/*
 * Declares account-token requests as an abstract call, so subclasses can implement them with
 * whichever platform signature their API level provides.
 */
package com.vc.utils.accounts;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.os.Handler;

/**
 * AccountManager calls whose platform signature differs between API levels.
 */
public abstract class CompatAccountManager {

    /**
     * Returns the platform future for the token request; the callback runs on the given handler's
     * thread.
     */
    public abstract AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options, boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler);
}
