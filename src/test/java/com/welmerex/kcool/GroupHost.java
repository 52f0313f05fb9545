/*
 * Three Robolectric shadows meant to be registered together: Child answers getParent from the real
 * activity's framework field, Group gives ActivityGroup subclasses the same behaviour by
 * inheritance, and Launch answers every SDK-sandbox query with false. Together they let child
 * activities started through LocalActivityManager see their group as parent and launch without a
 * system context.
 */
package com.welmerex.kcool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;

/**
 * Host fixes for the app's ActivityGroup screens (TwoGenerMainActivity hosts its tabs through LocalActivityManager):
 * Robolectric's ShadowActivity answers getParent() from its own field, not the parent the launch set, and the
 * SDK 35 ActivityThread asks the system context (none here) whether a child is an SDK-sandbox activity.
 * Use: @Config(shadows = {GroupHost.Child.class, GroupHost.Group.class, GroupHost.Launch.class}).
 */
public final class GroupHost {

	@Implements(Activity.class)
	public static class Child extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		@Override
		protected Activity getParent() {
			// Reads the framework's own mParent through reflection, the field that starting the
			// child through its group fills in.
			return ReflectionHelpers.getField(real, "mParent");
		}
	}

	/** The same for the groups (in place of Robolectric's ShadowActivityGroup, whose getCurrentActivity the app does not call). */
	@Implements(ActivityGroup.class)
	public static class Group extends Child {
	}

	/**
	 * Matched by class name, since the class is not part of the public SDK; as a static
	 * implementation it answers for every caller in the sandbox.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class Launch {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
