package com.lorvatia.aiTonghui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
