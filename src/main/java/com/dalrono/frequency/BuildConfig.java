package com.dalrono.frequency;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
