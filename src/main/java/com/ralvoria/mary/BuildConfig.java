package com.ralvoria.mary;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
