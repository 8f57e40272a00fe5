package com.sap.maf.uicontrols.treeview.res;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
