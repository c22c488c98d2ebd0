/*
 * Derives a device identifier from telephony ids and the Android ID, caches it statically for
 * request tokens, and formats distances between two locations.
 */
package com.talsanex.outrightnow.common;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class ORNAPIUtil
{
    private static String _deviceId = null;

    public static final void SetContext(Context context)
    {
        // Must run before GetDeviceUUID, which otherwise has nothing to return.
        _deviceId = CreateDeviceId(context.getApplicationContext());
    }
    
    private static final String CreateDeviceId(Context appContext)
    {
    	final TelephonyManager tm = (TelephonyManager)appContext.getSystemService(
											                Context.TELEPHONY_SERVICE);
		
		final String tmDevice, tmSerial, androidId;
		// Prefixing "" turns a null result into the text "null", so hashCode below never fails.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(appContext.getContentResolver(), 
		                                                            Settings.Secure.ANDROID_ID);
		
		// The Android ID hash fills the high 64 bits (sign-extended); the device hash sits in the
		// upper 32 bits of the low half and the masked serial hash in the lower 32.
		final UUID deviceUuid = new UUID((long)androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		final String deviceId = deviceUuid.toString();
		return deviceId;
    }

    public static final String GetDeviceUUID()
    {
        // Only checked when assertions are enabled; otherwise a null id is returned.
        assert(_deviceId != null);
        return _deviceId;
    }
    
    /**
     * Returns "" if either location is null; the flag is fixed false, so output is in miles, e.g.
     * 1609.344 m gives "1.0 mi".
     */
    public static final String GetDistanceStringFrom(Location loc1, Location loc2) {
    	String distance = "";
		if (loc1 != null && loc2 != null) {
			float meters = loc1.distanceTo(loc2);
			boolean isMetric = false;
			
			if(isMetric) {
				distance = String.format("%.1f km", meters / 1000.0);
			}
			else {
				distance = String.format("%.1f mi", meters * 0.000621371192);
			}
		}
		return distance;
    }
}
