/*
 * Builds the HTTP URLs for the places, cobrands, ads, locations, categories and usage-tracking
 * endpoints on one API host. Signed requests get an auth value by appending a fixed salt to a
 * path-like string of their key parameters and hex-encoding the MD5 digest of the result. The
 * category and app-id helpers return either an empty string or a fragment starting with "&", so
 * they can be spliced straight into the format strings. The device token comes from ORNAPIUtil, so
 * its context must be set before any URL that carries a token is built.
 */
package com.talsanex.outrightnow.common;

import android.location.Location;

import com.talsanex.outrightnow.ORNCobrandedApp;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ORNAPIRequest
{
	private static final String API_SERVER = "api-server.example";
	/**
	 * Nonce shared by every tracking URL in the process; zero means it has not been seeded yet.
	 */
	private static long _nonce = 0;

	/**
	 * Salts the string, takes its MD5 digest and renders it as hex; BigInteger(1, ...) reads the
	 * digest as positive, and %032x pads to 32 digits so leading zero bytes survive, e.g. a digest
	 * starting 0x0A yields "0a...".
	 */
	private static String AuthForString(String requestString)
	{
        String salted = requestString + "AUTH_SALT_PLACEHOLDER";
        MessageDigest m = null;
        try
        {
            m = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        m.update(salted.getBytes(),0,salted.length());
        String hash = String.format("%032x", new BigInteger(1,m.digest()));
		return hash;
	}
	
	/**
	 * Returns "" for a null or empty set, otherwise a fragment such as "&categories=3,7", with ids
	 * in the set's iteration order.
	 */
	private static String GetCategoriesString(Set<Integer> categories) {
		String categoriesStr = "";
		
		if(categories != null && categories.size() > 0) {
	        categoriesStr += "&categories=";
	        boolean first = true;
	        for(Integer catId : categories) {
	            if(!first) {
	            	categoriesStr += ",";
	            }
	            first = false;
	            categoriesStr += String.format(Locale.US, "%d",catId);
	        }	        
		}
        
        return categoriesStr;
	}
	
	/**
	 * An application id of zero means none, so the parameter is left out entirely.
	 */
	private static String GetAppIdString() {
		int appId = ORNCobrandedApp.appCobrand.CobrandApplicationId();
		return appId == 0 ? "" : String.format(Locale.US, "&app=%d", appId);
	}

    /**
     * Only latitude, longitude, radius and device token go into the signed string; max,
     * categories, loc, cobrand and app ride along unsigned. Locale.US keeps a dot decimal
     * separator with six places, so the URL and the signed string match on any device locale.
     */
    public static String UrlForAllPlacesNear(Location location, int miles, int maxResults, Set<Integer> categories, boolean locationOverride, ORNAPIPlaceCobrand cobrand)
    {
        String auth = AuthForString(String.format(Locale.US, "places/%f/%f/%d/%s", location.getLatitude(), location.getLongitude(), miles, ORNAPIUtil.GetDeviceUUID()));
        String categoriesStr = GetCategoriesString(categories);
        String appIdStr = GetAppIdString();
        return String.format(Locale.US, "http://%s/api/places?latitude=%f&longitude=%f&radius=%d&max=%d%s&token=%s%s%s&auth=%s%s", API_SERVER, location.getLatitude(), location.getLongitude(), miles, maxResults, categoriesStr, ORNAPIUtil.GetDeviceUUID(), locationOverride ? "&loc=1" : "", cobrand != null ? String.format(Locale.US, "&cobrand=%d", cobrand.cobrandId.Value()) : "", auth, appIdStr);
    }
    
    /**
     * Joins the ids with commas, e.g. [4, 9] gives path "4,9" and signed string "place4,9"; an
     * empty list gives an empty path segment.
     */
    public static String UrlForPlaces(List<Integer> placeIds)
    {
    	String placeIdsStr = "";
    	for(int placeId : placeIds) {
        	if(placeIdsStr.length() > 0) {
        		placeIdsStr += ",";
        	}
        	placeIdsStr += Integer.toString(placeId);    		
    	}
    	String auth = AuthForString(String.format("place%s", placeIdsStr));
        String appIdStr = GetAppIdString();
        return String.format("http://%s/api/place/%s?auth=%s%s", ORNAPIRequest.API_SERVER, placeIdsStr, auth, appIdStr);
    }
    
    /**
     * Not signed; loc=1 is added only when the location was overridden.
     */
    public static String UrlForCobrandsNear(Location location, boolean locationOverride)
    {
    	return String.format(Locale.US, "http://%s/api/cobrands?latitude=%f&longitude=%f&token=%s%s", ORNAPIRequest.API_SERVER, location.getLatitude(), location.getLongitude(), ORNAPIUtil.GetDeviceUUID(), locationOverride ? "&loc=1" : "");
    }
    
    public static String UrlForLocations()
    {   	
        return String.format("http://%s/api/locations", ORNAPIRequest.API_SERVER);
    }

    public static String UrlForAllCategories()
    {
        return String.format("http://%s/api/categories", ORNAPIRequest.API_SERVER);
    }

    public static String UrlForAdsNear(Location location, boolean locationOverride)
    {
    	String appIdStr = GetAppIdString();
        return String.format(Locale.US, "http://%s/api/ads?latitude=%f&longitude=%f&token=%s%s%s", ORNAPIRequest.API_SERVER, location.getLatitude(), location.getLongitude(), ORNAPIUtil.GetDeviceUUID(), locationOverride ? "&loc=1" : "", appIdStr);
    }

    /**
     * The first call seeds the nonce with epoch seconds and each later call adds one, so every
     * tracking URL in a process carries a different nonce. The signed string is
     * "do/action/ids/lat/lon/token/nonce", with the lat/lon segment dropped when location is null,
     * e.g. "do/10/42/<token>/5000".
     */
    static String UrlForTrackUsage(Location location, String actionsStr, String idsStr)
    {
        if(_nonce == 0)
        {
            _nonce = new Date().getTime()/1000;
        }
        else
        {
            _nonce++;
        }
        String locationQueryStr = "";
        if(location != null)
        {
            locationQueryStr = String.format(Locale.US, "&latitude=%f&longitude=%f",location.getLatitude(),location.getLongitude());
        }
        String auth = AuthForString(String.format(Locale.US, "do/%s/%s/%s%s/%d",actionsStr,idsStr,location != null ? String.format(Locale.US, "%f/%f/",location.getLatitude(),location.getLongitude()) : "",ORNAPIUtil.GetDeviceUUID(),_nonce));
        String appIdStr = GetAppIdString();
        return String.format(Locale.US, "http://%s/api/do/%s/%s?token=%s%s&nonce=%d&auth=%s%s",API_SERVER,actionsStr,idsStr, ORNAPIUtil.GetDeviceUUID(),locationQueryStr,_nonce,auth,appIdStr);
    }
}
