package com.cysanix.adf.photopunch;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
