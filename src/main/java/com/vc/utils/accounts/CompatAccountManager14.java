/*
 * Wraps a platform AccountManager and forwards auth-token requests to it through the getAuthToken
 * overload that takes an options bundle; the class is annotated for Ice Cream Sandwich and later.
 */
package com.vc.utils.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CompatAccountManager14 extends CompatAccountManager {

    private final AccountManager mManager;

    public CompatAccountManager14(AccountManager mManager) {
        this.mManager = mManager;
    }

    @SuppressLint("MissingPermission")
    @Override
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options, boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        // Every argument, the options bundle included, is passed through unchanged.
        return mManager.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
    }
}
