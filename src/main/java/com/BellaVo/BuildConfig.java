package com.BellaVo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
