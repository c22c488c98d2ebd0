package com.talsanex.outrightnow.common;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

// Determines the device's location and whether the user selected to use a diff location
//
public class ORNLocation {

    /**
     * Action broadcast through LocalBroadcastManager whenever the device fix or the user-chosen
     * location changes, so only receivers in this process see it.
     */
    public final static String LOCATION_CHANGED_NOTIFICATION = "com.talsanex.outrightnow.common.notifications.LocationChanged";

    private Context _context = null;

    private Location _actualLocation = null;
    private Location _userLocation = null;

    // Singleton
    private static ORNLocation instance = null;

    /**
     * Registers with the network and GPS providers that exist on the device. Each provider's last
     * known fix is passed through the same listener first, so a cached reading is compared like
     * any live one.
     */
    protected ORNLocation(Context context) {
        _context = context;

        // Acquire a reference to the system Location Manager
        LocationManager locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);

        // Define a listener that responds to location updates
        LocationListener locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                UpdateActualLocation(location);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) {}

            public void onProviderDisabled(String provider) {}
        };

        // Check and register with both possible location providers
        if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
            Location oldLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (oldLocation != null) {
                locationListener.onLocationChanged(oldLocation);
            }
            // A minimum time and distance of 0 ask for every update the provider produces.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }

        // The GPS fix is offered after the network one and replaces it only if IsBetterLocation
        // prefers it.
        if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
            Location oldLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (oldLocation != null) {
                locationListener.onLocationChanged(oldLocation);
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
    }

    /**
     * Created on first call. The application context is kept, so the instance never holds on to an
     * activity.
     */
    public static ORNLocation GetInstance(Context ctx) {
        if (instance == null) {
            instance = new ORNLocation(ctx.getApplicationContext());
        }

        return instance;
    }

    private void SendLocationChangedNotification() {
        // Broadcast this change to anyone who cares
        Intent intent = new Intent(LOCATION_CHANGED_NOTIFICATION);
        LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
    }

    /**
     * A broadcast goes out only when the reading replaces the current fix. Rejected readings are
     * dropped silently.
     */
    private void UpdateActualLocation(final Location newLocation) {
        if (IsBetterLocation(newLocation, _actualLocation)) {
            _actualLocation = newLocation;
            SendLocationChangedNotification();
        }
    }

    /**
     * 120000 ms, compared against Location.getTime() differences in milliseconds.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    protected boolean IsBetterLocation(Location location, Location currentBestLocation) {
        boolean isBetter = false;

        if (currentBestLocation == null) {
            // A new location is always better than no location
            isBetter = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // Example: a fix taken 150 s after the current one gives timeDelta 150000, which is
            // above 120000, so it wins whatever its accuracy.
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location, use the new location
            if (isSignificantlyNewer) {
                isBetter = true;
            } else if (isSignificantlyOlder) {
                // If the new location is more than two minutes older, it must be worse
                isBetter = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                // Within two minutes, a fix wins if it is more accurate, even when older. It also
                // wins if it is newer and no less accurate, or newer, at most 200 m worse and from
                // the same provider.
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = IsSameProvider(location.getProvider(),
                        currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    isBetter = true;
                } else if (isNewer && !isLessAccurate) {
                    isBetter = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    isBetter = true;
                }
            }
        }
        return isBetter;
    }

    /** Checks whether two providers are the same */
    private boolean IsSameProvider(String provider1, String provider2) {
        // Null providers match only each other.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public Location GetActualLocation() {
        return _actualLocation;
    }

    public Location GetUserLocation() {
        // A location the user chose overrides the device fix until ResetUserLocation.
        return _userLocation != null ? _userLocation : _actualLocation;
    }

    /**
     * True until the first fix has been accepted.
     */
    public boolean IsWaitingForInitialLocation() {
        return _actualLocation == null;
    }

    public boolean IsUserLocationSet() {
        return _userLocation != null;
    }

    /**
     * Broadcasts even when the value is unchanged.
     */
    public void SetUserLocation(Location userLocation) {
        _userLocation = userLocation;
        SendLocationChangedNotification();
    }

    public void ResetUserLocation() {
        _userLocation = null;
        SendLocationChangedNotification();
    }
}
