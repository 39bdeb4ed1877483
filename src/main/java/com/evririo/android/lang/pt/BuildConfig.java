package com.evririo.android.lang.pt;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
