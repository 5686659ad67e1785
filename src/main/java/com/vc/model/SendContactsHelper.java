/*
 * Tracks one round of sending contact aliases to the server through the native layer, and works
 * out which emails the server echoed back. sendAliases records the "#mailto:" aliases it is about
 * to send, then either starts the native call and moves to SENDING, or finishes at once with no
 * contacts when there is nothing to send. The server's reply arrives later through
 * setReceivedAliases, which ends the task. getExcludeEmails returns entries only once both the
 * sent set and the received set exist.
 */
package com.vc.model;

import android.text.TextUtils;
import android.util.Pair;

import com.vc.app.App;
import com.vc.data.enums.SendAliasToServerState;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class SendContactsHelper {

    private static final String TAG = SendContactsHelper.class.getSimpleName();
    private final boolean PRINT_LOG = false;

    /**
     * Email aliases from the latest sendAliases call; null before the first call, and each call
     * replaces the whole set.
     */
    private final AtomicReference<HashSet<String>> mSendedEmailAliases;
    /**
     * Aliases reported back by the server; null until setReceivedAliases runs, and reset to null
     * by a send with no aliases.
     */
    private final AtomicReference<HashSet<String>> mReceivedAliases;
    private final AtomicReference<SendAliasToServerState> mSendContactAliasesState;

    private final AtomicLong mAliasSendStartTime;

    public SendContactsHelper() {
        mSendedEmailAliases = new AtomicReference<HashSet<String>>(null);
        mReceivedAliases = new AtomicReference<HashSet<String>>(null);
        mSendContactAliasesState = new AtomicReference<SendAliasToServerState>(SendAliasToServerState.IDLE);

        mAliasSendStartTime = new AtomicLong();
    }

    private void saveEmailAliases(Pair<String[], String[]> aliasesAndSrcIds) {
        HashSet<String> emailAliases = new HashSet<String>();
        for (String alias : aliasesAndSrcIds.first) {
            if (alias.startsWith("#mailto:")) {
                emailAliases.add(alias);
            }
        }
        mSendedEmailAliases.set(emailAliases);
    }

    /**
     * @return emails (without the "#mailto:" prefix) that were sent as aliases and also received back from the server
     */
    public HashSet<String> getExcludeEmails() {
        HashSet<String> excludeEmails = new HashSet<String>();
        HashSet<String> sendedEmailAliases = mSendedEmailAliases.get();
        HashSet<String> receivedAliases = mReceivedAliases.get();
        if (sendedEmailAliases != null && receivedAliases != null) {
            for (String alias :  receivedAliases) {
                if (sendedEmailAliases.contains(alias)) {
                    String email = alias.replace("#mailto:", "");
                    if (!TextUtils.isEmpty(email)) {
                        excludeEmails.add(email);
                    }
                }
            }
        }
        return excludeEmails;
    }

    public void resetSendAliasToServerState() {
        mSendContactAliasesState.set(SendAliasToServerState.IDLE);
    }

    public boolean sendAliases(Pair<String[], String[]> aliasesAndSrcIds) {
        saveEmailAliases(aliasesAndSrcIds);

        boolean hasAliasesToSend;
        if (aliasesAndSrcIds.first.length > 0) {
            mSendContactAliasesState.set(SendAliasToServerState.SENDING);
            mAliasSendStartTime.set(System.currentTimeMillis());
            App.getManagers().getAppLogic().getJniManager().AddToExternalContactList(aliasesAndSrcIds.first, aliasesAndSrcIds.second);
            hasAliasesToSend = true;
        } else {
            // Clearing the reply makes getExcludeEmails return an empty set after an empty send,
            // instead of matching against an older reply.
            mReceivedAliases.set(null);
            mSendContactAliasesState.set(SendAliasToServerState.TASK_FINISHED_NO_CONTACTS);
            hasAliasesToSend = false;
        }
        return hasAliasesToSend;
    }

    public void setReceivedAliases(HashSet<String> receivedAliases) {
        mReceivedAliases.set(receivedAliases);
        mSendContactAliasesState.set(SendAliasToServerState.TASK_FINISHED);
    }
}
