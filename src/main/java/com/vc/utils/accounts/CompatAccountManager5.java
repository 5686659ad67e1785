/*
 * Wraps a platform AccountManager and forwards auth-token requests to it through the older
 * getAuthToken overload, which has no options parameter.
 */
package com.vc.utils.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;

public class CompatAccountManager5 extends CompatAccountManager {

    private final AccountManager mManager;

    public CompatAccountManager5(AccountManager mManager) {
        this.mManager = mManager;
    }

    @SuppressLint("MissingPermission")
    @Override
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options, boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        // The options bundle is not passed on because this overload has no parameter for it; only
        // the other five arguments reach the manager.
        return mManager.getAuthToken(account, authTokenType, notifyAuthFailure, callback, handler);
    }
}
