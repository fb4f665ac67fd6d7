package com.bramelia.android.GroceryNinja;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
