package com.midetia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
