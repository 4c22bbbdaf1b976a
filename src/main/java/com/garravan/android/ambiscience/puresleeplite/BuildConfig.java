package com.garravan.android.ambiscience.puresleeplite;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
