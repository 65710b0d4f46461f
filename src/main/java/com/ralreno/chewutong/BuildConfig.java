package com.ralreno.chewutong;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
