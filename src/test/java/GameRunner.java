import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

/**
 * Runs a test class inside the emulator: the game starts once per JVM in MicroEmulator's headless
 * host (records in memory), and each test method runs on a copy of the class that the MIDlet's own
 * class loader loads, so the game's resource look-ups work as they do in the emulator.
 */
public class GameRunner extends BlockJUnit4ClassRunner {
	private static ClassLoader loader;

	/**
	 * Starts the game with the descriptor target/game.jad, or with the test resource named after
	 * the test class (Name.jad) where there is one.
	 */
	static synchronized ClassLoader loader(Class<?> testClass) throws Exception {
		// The game starts once per JVM: the first class to arrive picks the descriptor, and later
		// classes reuse the running game.
		if (loader == null) {
			java.net.URL own = testClass.getResource(testClass.getSimpleName() + ".jad");
			// Both class directories, joined with the platform's path separator.
			String path = new File("target/classes").getAbsolutePath() + File.pathSeparator
					+ new File("target/test-classes").getAbsolutePath();
			org.microemu.app.Headless.main(new String[] {"--appclasspath", path, "XMen", "--propertiesjad",
					own != null ? new File(own.toURI()).getAbsolutePath() : new File("target/game.jad").getAbsolutePath()});
			// Waits at most 200 × 50 ms = 10 s; if no MIDlet has started by then, the next line
			// throws NullPointerException.
			for (int i = 0; i < 200 && org.microemu.MIDletBridge.getCurrentMIDlet() == null; i++) {
				Thread.sleep(50);
			}
			loader = org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		}
		return loader;
	}

	public GameRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	protected Object createTest() throws Exception {
		// The instance comes from the MIDlet's loader, so the test's references to game classes
		// reach the emulator's copies.
		return loader(getTestClass().getJavaClass()).loadClass(getTestClass().getName()).newInstance();
	}

	protected Statement methodInvoker(final FrameworkMethod method, final Object test) {
		return new Statement() {
			public void evaluate() throws Throwable {
				try {
					// Looked up by name on the reloaded class, because the FrameworkMethod belongs
					// to the other loader's copy.
					test.getClass().getMethod(method.getName()).invoke(test);
				} catch (InvocationTargetException e) {
					// Unwrapped so an assertion failure is reported as itself.
					throw e.getCause();
				}
			}
		};
	}
}
