/*
 * Finds every source file under src/main/java that calls the runtime's register method and loads
 * its class. Each class must implement IGCUserPeer and have a registration whose methods are
 * declared natives with matching JNI signatures. Constructing each class, activities through
 * Robolectric, must record exactly one activation of its managed type, with an empty signature and
 * no parameters. Other tests check that constructor arguments reach the activation's signature and
 * parameters, and that calling a callback throws UnsatisfiedLinkError.
 */
package mono.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mono.com.liyi.grid.AutoGridView_OnItemClickListenerImplementor;
import pelnora.DevicesListActivity;
import velvelio.BindableSimpleTarget;

/**
 * The Xamarin Java peers load and construct with the runtime stand-in: each registers its managed
 * type with the n_* methods it declares, and each constructor activates its managed type once.
 */
@RunWith(RobolectricTestRunner.class)
public class PeersLoadTest {

	/**
	 * The path is relative, so it resolves against the working directory; the test must run from
	 * the module's directory.
	 */
	private static final Path SOURCES = Paths.get ("src/main/java");

	@Test
	public void everyPeerOfTheSourceTreeRegistersAndConstructs () throws Exception
	{
		// A walk that finds nothing, for example from the wrong directory, would make the loop
		// pass without checking anything; the assertFalse below catches that.
		List<String> peers = peerClassNames ();
		assertFalse (peers.isEmpty ());
		// Failures are collected instead of stopping at the first, so one run reports every broken
		// peer.
		List<String> problems = new ArrayList<String> ();
		for (String name : peers) {
			try {
				// Passing true runs the class's static initialiser, so any registration made while
				// the class initialises has happened before getRegistration is read.
				Class<?> cls = Class.forName (name, true, getClass ().getClassLoader ());
				assertTrue (name, IGCUserPeer.class.isAssignableFrom (cls));
				Runtime.Registration registration = Runtime.getRegistration (cls);
				assertNotNull (name + " registered", registration);
				// registration.methods is the newline-separated method list given at registration.
				assertRegisteredMethodsAreDeclared (cls, registration.methods);

				// Activities need the framework's setup, so Robolectric builds them. Every other
				// peer needs a public no-argument constructor.
				Object peer = Activity.class.isAssignableFrom (cls)
						? Robolectric.buildActivity (cls.asSubclass (Activity.class)).get ()
						: cls.getConstructor ().newInstance ();
				List<TypeManager.Activation> activations = TypeManager.getActivations (peer);
				assertEquals (name + " activations", 1, activations.size ());
				assertEquals (registration.managedType, activations.get (0).typeName);
				// A no-argument constructor gives an empty signature and no parameters.
				assertEquals ("", activations.get (0).signature);
				assertEquals (0, activations.get (0).parameters.length);
			} catch (Throwable e) {
				// Throwable is caught so assertion errors, linkage errors and reflection failures
				// are all recorded against the class name.
				problems.add (name + ": " + e);
			}
		}
		// The failure message reads like "2 of 40 peers:", followed by one line for each problem.
		if (!problems.isEmpty ())
			fail (problems.size () + " of " + peers.size () + " peers:\n" + String.join ("\n", problems));
	}

	@Test
	public void activityPeerActivatesItsOwnTypeWithTheLayoutConstructor ()
	{
		// This constructor takes a layout id, so its activation should carry one int argument.
		DevicesListActivity activity = new DevicesListActivity (android.R.layout.simple_list_item_1);

		// only the most derived peer activates; the base activity's peer leaves it to its subclass
		List<TypeManager.Activation> activations = TypeManager.getActivations (activity);
		// DevicesListActivity extends a base activity peer, and constructing it must still record
		// exactly one activation.
		assertEquals (1, activations.size ());
		assertEquals (Runtime.getRegistration (DevicesListActivity.class).managedType, activations.get (0).typeName);
		// The signature lists one managed type name per constructor argument.
		assertEquals ("System.Int32, mscorlib", activations.get (0).signature);
		assertArrayEquals (new Object[] { android.R.layout.simple_list_item_1 }, activations.get (0).parameters);
		// The generic base peer is registered too, even though it did not activate.
		assertNotNull (Runtime.getRegistration (crc64f2ea5f98c89bd2eb.BindableActivity_1.class));
	}

	@Test
	public void constructorArgumentsReachTheActivation ()
	{
		BindableSimpleTarget target = new BindableSimpleTarget (40, 30);

		List<TypeManager.Activation> activations = TypeManager.getActivations (target);
		assertEquals (1, activations.size ());
		// Two arguments give two type names joined by ':', in constructor order.
		assertEquals ("System.Int32, mscorlib:System.Int32, mscorlib", activations.get (0).signature);
		assertArrayEquals (new Object[] { 40, 30 }, activations.get (0).parameters);
	}

	@Test
	public void callbacksNeedTheManagedSideThatIsNotHere ()
	{
		AutoGridView_OnItemClickListenerImplementor listener = new AutoGridView_OnItemClickListenerImplementor ();
		try {
			// onItemClick reaches the native n_onItemClick. No implementation is bound to it, so
			// the JVM throws UnsatisfiedLinkError.
			listener.onItemClick (0, null);
			fail ("n_onItemClick is bound to nothing");
		} catch (UnsatisfiedLinkError expected) {
		}
	}

	/** Classes whose source registers with the runtime, named from their path under src/main/java. */
	private static List<String> peerClassNames () throws IOException
	{
		// Only .java files count. They are sorted so failures are reported in a stable order.
		List<String> names = new ArrayList<String> ();
		try (Stream<Path> files = Files.walk (SOURCES)) {
			// The cast to Iterable lets a for-each loop run over the stream; the try block still
			// closes the stream.
			for (Path file : (Iterable<Path>) files.filter (p -> p.toString ().endsWith (".java")).sorted ()::iterator) {
				String text = new String (Files.readAllBytes (file), StandardCharsets.UTF_8);
				// This is a plain text search, so a file that only mentions the call in a comment
				// is included too.
				if (!text.contains ("mono.android.Runtime.register"))
					continue;
				String rel = SOURCES.relativize (file).toString ();
				// A path such as a/b/C.java becomes a.b.C. Only a top-level class named after its
				// file is found this way.
				names.add (rel.substring (0, rel.length () - ".java".length ()).replace (File.separatorChar, '.'));
			}
		}
		return names;
	}

	/** Each "n_name:signature:..." entry names a native method of the class with that JNI signature. */
	private static void assertRegisteredMethodsAreDeclared (Class<?> cls, String methods)
	{
		// Entries are split on newlines. Empty entries, such as one after a trailing newline, are
		// skipped.
		for (String entry : methods.split ("\n")) {
			if (entry.isEmpty ())
				continue;
			// parts[0] is the method name and parts[1] its JNI signature; any further parts are
			// ignored.
			String[] parts = entry.split (":");
			Method found = null;
			// If several native overloads share the name, the last one found is compared.
			for (Method m : cls.getDeclaredMethods ())
				if (m.getName ().equals (parts[0]) && Modifier.isNative (m.getModifiers ()))
					found = m;
			assertNotNull (cls.getName () + " declares " + parts[0], found);
			assertEquals (cls.getName () + "." + parts[0], parts[1], signature (found));
		}
	}

	/**
	 * Builds a JNI method descriptor from parameter and return types. For example, void m(int,
	 * String[]) gives "(I[Ljava/lang/String;)V".
	 */
	private static String signature (Method m)
	{
		StringBuilder sb = new StringBuilder ("(");
		for (Class<?> p : m.getParameterTypes ())
			sb.append (descriptor (p));
		return sb.append (')').append (descriptor (m.getReturnType ())).toString ();
	}

	private static String descriptor (Class<?> c)
	{
		// Arrays recurse on their component type, so int[][] gives "[[I".
		if (c.isArray ())
			return "[" + descriptor (c.getComponentType ());
		if (c == void.class) return "V";
		if (c == boolean.class) return "Z";
		if (c == byte.class) return "B";
		if (c == char.class) return "C";
		if (c == short.class) return "S";
		if (c == int.class) return "I";
		if (c == long.class) return "J";
		if (c == float.class) return "F";
		if (c == double.class) return "D";
		// Class names get slashes for dots. Nested classes keep the '$' that getName returns, as
		// in "Lcom/x/A$B;".
		return "L" + c.getName ().replace ('.', '/') + ";";
	}
}
