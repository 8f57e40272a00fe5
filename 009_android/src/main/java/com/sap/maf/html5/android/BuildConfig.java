package com.sap.maf.html5.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
