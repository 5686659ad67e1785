// Stand-in for the Jitsi Meet SDK's incoming-call view listener (the SDK is not served by a
// registry), with only the members its Java peer (mono/org/jitsi/meet/sdk/incoming_call) implements.
package org.jitsi.meet.sdk.incoming_call;

import java.util.Map;

/**
 * Answer and decline on the incoming-call view; each gets the event's data as a map.
 */
public interface IncomingCallViewListener {
	void onIncomingCallAnswered (Map data);
	void onIncomingCallDeclined (Map data);
}
