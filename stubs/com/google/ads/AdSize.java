/*
 * Stand-in for the Google AdMob SDK (com.google.ads): the banner size constant AdView is given.
 */
package com.google.ads;

public class AdSize {
    /**
     * Carries no width or height, unlike the SDK's 320x50 banner size.
     */
    public static final AdSize BANNER = new AdSize();
}
