package com.lorvirel.edu.lexue.frontend.dizi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
