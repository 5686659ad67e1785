/*
 * Lets a test assert a whole conference event sequence with one equals, such as invite, start and
 * end for an answered call that is then hung up. The userName argument is dropped, so only ids are
 * compared.
 */
package com.vc;

import com.vc.interfaces.TrueConfListener;

import java.util.ArrayList;
import java.util.List;

/** A facade conference listener that writes down each event it hears, as "event peer". */
public class ConferenceEventsRecorder implements TrueConfListener.ConferenceEventsCallback {

    /**
     * Public and mutable so that tests compare it directly; start and end entries carry no peer.
     */
    public final List<String> events = new ArrayList<>();

    @Override
    public void onAccept(String userId, String userName) {
        events.add("accept " + userId);
    }

    @Override
    public void onConferenceEnd() {
        events.add("end");
    }

    @Override
    public void onConferenceStart() {
        events.add("start");
    }

    @Override
    public void onInvite(String userId, String userName) {
        events.add("invite " + userId);
    }

    @Override
    public void onRecordRequest(String userId, String userName) {
        events.add("record " + userId);
    }

    @Override
    public void onReject(String userId, String userName) {
        events.add("reject " + userId);
    }

    @Override
    public void onRejectTimeout(String userId, String userName) {
        // Recorded as timeout rather than reject, so that the two kinds of refusal stay apart in
        // the list.
        events.add("timeout " + userId);
    }
}
