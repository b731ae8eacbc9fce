package com.torrira.n4getdashclockextension;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
