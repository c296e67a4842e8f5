package com.almero.app.displaypicker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
