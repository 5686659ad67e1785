// Stand-in for the Jitsi Meet SDK's view listener (the SDK is not served by a registry), with only
// the members its Java peer (mono/org/jitsi/meet/sdk) implements.
package org.jitsi.meet.sdk;

import java.util.Map;

/**
 * Conference events of the meeting view; each gets the event's data as a map.
 */
public interface JitsiMeetViewListener {
	void onConferenceJoined (Map data);
	void onConferenceTerminated (Map data);
	void onConferenceWillJoin (Map data);
}
