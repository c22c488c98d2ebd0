/*
 * Holds a Context and asks the platform's connectivity service about the active network on every
 * call, so each answer reflects the moment it is asked and nothing is cached.
 */
package com.talsanex.outright.now.constantContact;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectionDetector {

    private Context _context;

    public InternetConnectionDetector(Context context) {
        _context = context;
    }

    /**
     * True when the device has an active network that is connected.
     */
    public boolean isDeviceConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
