/*
 * Stand-in for the Google AdMob SDK (com.google.ads): the request AdView.loadAd is given.
 */
package com.google.ads;

public class AdRequest {
}
