package com.cc.tmi;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
