// Stand-in for the Xamarin.Android Java runtime class (mono.android.Runtime). The real one is part
// of the Mono host program, which is not here; this one only keeps what the Java peers register,
// so that they load. The peers' n_* native methods stay unbound: calling one throws
// UnsatisfiedLinkError.
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps each registration made by a peer's static initializer, in the order they came.
 */
public final class Runtime {

	/**
	 * What one peer registered: the managed type ("Namespace.Type, Assembly"), the Java peer class
	 * and its method list ("n_name:JNI signature:handler[:invoker]" lines).
	 */
	public static final class Registration {
		public final String managedType;
		public final Class<?> javaClass;
		public final String methods;

		Registration (String managedType, Class<?> javaClass, String methods)
		{
			this.managedType = managedType;
			this.javaClass = javaClass;
			this.methods = methods;
		}
	}

	private static final List<Registration> registrations = new ArrayList<Registration> ();

	private Runtime ()
	{
	}

	/**
	 * This only appends to the list, unlike the Xamarin.Android runtime, whose register binds each
	 * listed n_* method to its managed handler; a repeated registration is kept twice here.
	 */
	public static void register (String managedType, Class javaClass, String methods)
	{
		synchronized (registrations) {
			registrations.add (new Registration (managedType, javaClass, methods));
		}
	}

	/** All registrations so far. */
	public static List<Registration> getRegistrations ()
	{
		synchronized (registrations) {
			return Collections.unmodifiableList (new ArrayList<Registration> (registrations));
		}
	}

	/** The registration made for the given peer class, or null if it has not registered. */
	public static Registration getRegistration (Class<?> javaClass)
	{
		synchronized (registrations) {
			for (Registration r : registrations)
				if (r.javaClass == javaClass)
					return r;
		}
		return null;
	}
}
