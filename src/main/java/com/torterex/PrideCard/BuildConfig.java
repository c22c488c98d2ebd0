package com.torterex.PrideCard;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
