/*
 * Before each test's application starts, sets Robolectric's external storage state to mounted, so
 * code that reads it at startup sees an SD card.
 */
package com.welmerex.kcool;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;

/** The host's device has its SD card mounted, as the app expects of a phone (PathUtil reads it once, at start). */
public class MountedStorage implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}
}
