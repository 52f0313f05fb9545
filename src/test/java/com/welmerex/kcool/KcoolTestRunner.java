/*
 * Runs tests in Robolectric's sandbox but leaves the stubserver package out of its class loader,
 * so those classes load once from the JVM loader and every test class sees the same server and
 * store.
 */
package com.welmerex.kcool;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, leaving the server stand-in (package stubserver) to the JVM's own class loader:
 * every sandbox then shares the one running server and its records.
 */
public class KcoolTestRunner extends RobolectricTestRunner {

	public KcoolTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").build();
	}
}
