// Stand-in for the Xamarin.Android Java runtime interface (mono.android.IGCUserPeer) that every
// Java peer implements; the Mono host program that calls it is not here.
package mono.android;

/**
 * Lets the managed side keep Java objects reachable from a peer, and let them go.
 */
public interface IGCUserPeer {
	void monodroidAddReference (Object obj);
	void monodroidClearReferences ();
}
