package com.alrorex.android;

/**
 * Build constants. The flavour decides which server lists LoginPresenter offers.
 */
public final class BuildConfig {
    public static final String FLAVOR = "regularPublished";
}
