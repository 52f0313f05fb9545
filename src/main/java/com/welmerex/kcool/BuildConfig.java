package com.welmerex.kcool;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
