package com.pridavex.data9;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
