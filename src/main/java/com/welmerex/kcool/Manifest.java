/*
 * Holds the app's own push-message permission name as a string constant.
 */
package com.welmerex.kcool;

public final class Manifest {
    public final static class permission {
        public static final String JPUSH_MESSAGE="com.welmerex.kcool.permission.JPUSH_MESSAGE";
    }
}
