package com.peldaro.tuan;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
