/*
 * Runs each test class through Robolectric once ParkServer.start() has run in the runner's static
 * initializer, and narrows the class-loader configuration built for every test method.
 */
package com.mirito.android.park;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.ParkServer;

/**
 * Starts the stand-in server once per test JVM, before the app's Constant class loads, and keeps the server's
 * classes (and the org.json they hand out) outside Robolectric's sandbox so that tests and app see one server.
 */
public class ParkTestRunner extends RobolectricTestRunner {

	static {
		ParkServer.start();
	}

	public ParkTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the default per-method configuration and only adds two package exclusions,
		// so classes in those packages load from the ordinary class loader rather than the
		// instrumented one.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("standin.").doNotAcquirePackage("org.json.").build();
	}
}
