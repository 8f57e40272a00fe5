package com.sap.maf.localeawarecontrols.res;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
