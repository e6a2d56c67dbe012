package net.minerex.newapp;

import com.facebook.soloader.SoLoader;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run with the app's own Application (XiciApp from the manifest), which
 * initialises Fresco: Robolectric has no native libraries, so SoLoader is put in test mode before
 * the Application is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void noNativeLibraries() {
		SoLoader.setInTestMode();
	}
}
