package com.jalvidor.gogo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
