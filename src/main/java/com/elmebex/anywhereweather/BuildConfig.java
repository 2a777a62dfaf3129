package com.elmebex.anywhereweather;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
