// Stand-in for the Xamarin.Android Java runtime class (mono.android.TypeManager). The real one asks
// the Mono host program (not here) to create the managed object behind a Java peer; this one only
// keeps each activation, so that the peers construct.
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps each activation made by a peer's constructor, in the order they came.
 */
public final class TypeManager {

	/**
	 * One activation: the managed type, the managed constructor's parameter types
	 * ("System.Int32, mscorlib", ':'-separated, "" for none), the Java peer and the arguments.
	 */
	public static final class Activation {
		public final String typeName;
		public final String signature;
		public final Object instance;
		public final Object[] parameters;

		Activation (String typeName, String signature, Object instance, Object[] parameters)
		{
			this.typeName = typeName;
			this.signature = signature;
			this.instance = instance;
			this.parameters = parameters;
		}
	}

	private static final List<Activation> activations = new ArrayList<Activation> ();

	private TypeManager ()
	{
	}

	/**
	 * This only appends to the list, unlike Xamarin.Android's Activate, which creates the managed
	 * object behind the peer; the argument array is stored as passed, so later changes to it show
	 * here.
	 */
	public static void Activate (String typeName, String sig, Object instance, Object[] parameterList)
	{
		synchronized (activations) {
			activations.add (new Activation (typeName, sig, instance, parameterList));
		}
	}

	/** All activations so far. */
	public static List<Activation> getActivations ()
	{
		synchronized (activations) {
			return Collections.unmodifiableList (new ArrayList<Activation> (activations));
		}
	}

	/** The activations made for the given Java peer object (same instance). */
	public static List<Activation> getActivations (Object instance)
	{
		List<Activation> found = new ArrayList<Activation> ();
		synchronized (activations) {
			for (Activation a : activations)
				if (a.instance == instance)
					found.add (a);
		}
		return found;
	}
}
