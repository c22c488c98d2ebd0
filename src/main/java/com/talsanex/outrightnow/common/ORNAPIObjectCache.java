/*
 * Caches API data downloaded as XML in one lazily created shared instance. It holds places by id,
 * one locations list and one categories list that are refreshed at most once a day, and cobrand
 * lists tied to the locations they were fetched for. Getters return what is cached at once and,
 * when it is missing or stale, start a download through ORNXmlDownloader. The downloader later
 * calls XmlDownloadDidFinish or XmlDownloadDidFail with the request id. That id is matched against
 * the stored ids to decide which cache to update, and a local broadcast announces the change.
 * Places reach the cache when each parsed ORNAPIPlace calls CachePlace from its own EndXmlParsing.
 * applicationContext must be set before any broadcast or user-location lookup.
 */
package com.talsanex.outrightnow.common;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ORNAPIObjectCache implements ORNXmlDownloader.XmlDownloadDelegate {
	
	/**
	 * Used for every LocalBroadcastManager and ORNLocation call in this class, so it must be
	 * assigned before the first download completes.
	 */
	public static Context applicationContext = null;
	
	public final static String LOCATIONS_UPDATED_NOTIFICATION = "com.talsanex.outrightnow.common.notifications.LocationsUpdated";
	public final static String CATEGORIES_UPDATED_NOTIFICATION = "com.talsanex.outrightnow.common.notifications.CategoriesUpdated";
	public final static String PLACE_UPDATED_NOTIFICATION = "com.talsanex.outrightnow.common.notifications.PlaceUpdated";
	public final static String PLACE_UPDATED_EXTRA_PLACEID = "com.talsanex.outrightnow.common.notifications.PlaceUpdated.PlaceId";
	public final static String COBRANDS_UPDATED_NOTIFICATION = "com.talsanex.outrightnow.common.notifications.CobrandsUpdated";
	public final static String ADS_UPDATED_NOTIFICATION = "com.talsanex.outrightnow.common.notifications.AdsUpdated";
	public final static String EVENT_UPDATED_NOTIFICATION = "com.talsanex.outrightnow.common.notifications.EventUpdated";
	
	/**
	 * Radius within which a cached or pending cobrand entry counts as covering a location, in the
	 * meters returned by Location.distanceTo.
	 */
	private final static double MIN_OBJECT_DISTANCE_METERS = 8046.72;

	private static ORNAPIObjectCache instance = null;
	
    private HashMap<Integer, ORNAPIPlace> _placesCache = new HashMap<Integer, ORNAPIPlace>();
    /**
     * Ids already requested and not yet answered, so UpdatePlaces skips them instead of asking
     * twice.
     */
    private HashSet<Integer> _pendingPlaceIds = new HashSet<Integer>();
    /**
     * Maps each place request id to the ids it added to _pendingPlaceIds, so the matching callback
     * can release exactly those.
     */
    private HashMap<Integer, ArrayList<Integer> > _pendingPlaceRequests = new HashMap<Integer, ArrayList<Integer>>();

    public ArrayList<ORNFavorite> _favoritePlaces = null;

    private ORNAPILocations _locations;
    /**
     * Zero while no locations download is in flight; the checks in GetLocations and the callbacks
     * rely on that.
     */
    private int _locationsRequestId;
    
    /**
     * The downloader parses into this object, and it replaces _locations only on success, so
     * GetLocations keeps returning the previous complete list while a download is parsing.
     */
    private ORNAPILocations _pendingLocations;
    private Date _nextLocationsUpdate;
    
    private ORNAPIAllCategories _categories;
    private int _categoriesRequestId;

    private ORNAPIAllCategories _pendingCategories;
    private Date _nextCategoriesUpdate;
    
    private ArrayList<CacheEntry> _cachedCobrands = new ArrayList<CacheEntry>();
	
	/**
	 * Creates the instance on first use; all callers share its caches and request ids.
	 */
	public static ORNAPIObjectCache GetInstance()
	{
		if (instance == null)
			instance = new ORNAPIObjectCache();
		
		return instance;
	}
	
	protected ORNAPIObjectCache() {
		
		_favoritePlaces = new ArrayList<ORNFavorite>();
	}
    
	public ORNAPIPlace GetPlaceWithId(int placeId)
	{
		return _placesCache.get(placeId);
	}
	
	public ORNAPILocations GetLocations()
	{
		Date curDate = new Date();
		
		// The null test runs first, so while nothing is cached _nextLocationsUpdate is never read
		// and may still be null. The first call returns null and starts a request, and
		// LOCATIONS_UPDATED_NOTIFICATION tells callers when a later call will return data.
		if (_locationsRequestId == 0 && (_locations == null || curDate.after(_nextLocationsUpdate)))
		{
			_pendingLocations = new ORNAPILocations();
			// The next refresh is measured from the request time: 24 * 3600 * 1000 = 86,400,000
			// ms, which is one day.
			_nextLocationsUpdate = new Date(curDate.getTime() + 24 * 3600 * 1000);
			String url = ORNAPIRequest.UrlForLocations();
			_locationsRequestId = ORNXmlDownloader.GetInstance().MakeRequest(url, _pendingLocations, this);
		}
		
		return _locations;
	}

	public ORNAPIAllCategories GetCategories()
	{
		Date curDate = new Date();
		
		// Same rule as GetLocations: request only when none is in flight and nothing is cached or
		// the day has passed.
		if (_categoriesRequestId == 0 && (_categories == null || curDate.after(_nextCategoriesUpdate)))
		{
			_pendingCategories = new ORNAPIAllCategories();
			_nextCategoriesUpdate = new Date(curDate.getTime() + 24 * 3600 * 1000);
			String url = ORNAPIRequest.UrlForAllCategories();
			_categoriesRequestId = ORNXmlDownloader.GetInstance().MakeRequest(url, _pendingCategories, this);
		}
		
		return _categories;
	}
	
	/**
	 * One cobrand fetch tied to a location. A non-zero requestId means the download is still
	 * pending, and zero means it completed. Expiry is 4 * 3600 * 1000 = 14,400,000 ms after the
	 * entry was created, which is when the request started, not when it finished.
	 */
	private class CacheEntry
	{
		private final static long CACHE_TIME_MS = 4 * 3600 * 1000;
		public int requestId;
		public ORNXmlParsableObject object;
		public Location location;
		private Date dateRetrieved = new Date();
		private Date expireDate = new Date(dateRetrieved.getTime() + CACHE_TIME_MS);
		public CacheEntry() 
		{
			
		}
		
		public boolean IsExpired()
		{
			Date curDate = new Date();
			return curDate.after(expireDate);
		}
	}
	
	/**
	 * Looks only at completed entries within the radius and picks unexpired over expired, then the
	 * nearest. Example: A is expired at 2000 m and B is fresh at 6000 m. A is taken first because
	 * nothing was chosen yet, then B replaces it because it is unexpired, and expired[0] ends
	 * false. If nothing qualifies it returns null and leaves expired[0] untouched.
	 */
	private Object FindCachedObjectNear(Location location, boolean expired[], ArrayList<CacheEntry> cache)
	{
		CacheEntry bestEntry = null;
		float bestEntryDistance = 1000;
		boolean bestEntryExpired = true;
		for (CacheEntry entry : cache)
		{
			if (entry.requestId == 0)
			{
				float distance = entry.location.distanceTo(location);
				if (distance < MIN_OBJECT_DISTANCE_METERS)
				{
					boolean entryExpired = entry.IsExpired();
					boolean useEntry = bestEntry == null;
					// Prefer unexpired entries, then the closest one
					if (bestEntry != null)
					{
						if (entryExpired && !bestEntryExpired)
						{
							useEntry = false;
						}
						else if (bestEntryExpired && !entryExpired)
						{
							useEntry = true;
						}
						else
						{
							useEntry = distance < bestEntryDistance;
						}
					}
					
					if (useEntry)
					{ 
						bestEntry = entry;
						bestEntryDistance = distance;
						bestEntryExpired = entryExpired;
						
						if (expired != null)
						{
							expired[0] = entryExpired;
						}
					}
				}
			}
		}
		
		return bestEntry == null ? null : bestEntry.object;
	}
	
	/**
	 * True if any still-downloading entry lies within the radius, so a caller a short distance
	 * from an earlier request waits for it instead of starting another.
	 */
	private boolean IsRequestPendingNearLocation(Location location, ArrayList<CacheEntry> cache)
	{
		boolean retVal = false;
		for (CacheEntry entry : cache)
		{
			if (entry.requestId == 0)
				continue;
			
			float distance = entry.location.distanceTo(location);
			
			if (distance < MIN_OBJECT_DISTANCE_METERS)
			{
				retVal = true;
				break;
			}
		}
		return retVal;
	}
	
	/**
	 * Walks backwards so that removing by index does not skip the next entry. It removes only
	 * expired entries near keepEntry, so fresh or distant entries stay.
	 */
	private void RemoveExpiredObjectsNear(CacheEntry keepEntry, ArrayList<CacheEntry> cache)
	{
		int count = cache.size();
		for (int i = count - 1; i >= 0; i--)
		{
			CacheEntry entry = cache.get(i);
			if (entry == keepEntry)
				continue;
			
			boolean expired = entry.IsExpired();
			if (!expired)
				continue; 
			
			float distance = entry.location.distanceTo(keepEntry.location);
			if (distance < MIN_OBJECT_DISTANCE_METERS)
			{
				cache.remove(i);
			}
		}
	}
	
	/**
	 * The entry is added to the list before its request id is stored, so it is found by
	 * FindCachedObjectNear or IsRequestPendingNearLocation only after MakeRequest returns.
	 */
	private void RequestCobrandsForLocation(Location location, boolean setUserLocation)
	{
		if (!IsRequestPendingNearLocation(location, _cachedCobrands))
		{
	        String url = ORNAPIRequest.UrlForCobrandsNear(location, setUserLocation);
	        
	        ORNAPICobrands coBrands = new ORNAPICobrands();
			
	        CacheEntry entry = new CacheEntry();
	        entry.location = location;
	        entry.object = coBrands;
			_cachedCobrands.add(entry);
	        entry.requestId =  ORNXmlDownloader.GetInstance().MakeRequest(url, entry.object, this);
		}
	}
	
    /**
     * Returns null when there is no user location. Otherwise it returns the best nearby cached
     * cobrands, even expired ones, and starts a refresh whose result arrives with
     * COBRANDS_UPDATED_NOTIFICATION. The second argument passed on is the inverse of
     * IsUserLocationSet.
     */
    public ORNAPICobrands GetCobrandsNearUserLocation()
    {
        Location userLocation = ORNLocation.GetInstance(applicationContext).GetUserLocation();
        
        if (userLocation == null)
        	return null;
        
    	boolean[] expired = new boolean[1];
        ORNAPICobrands coBrands = (ORNAPICobrands)FindCachedObjectNear(userLocation, expired, _cachedCobrands);
        
        boolean needNewCobrands = coBrands == null;
        // expired[0] is only meaningful when an entry was found; with no entry it stays false, and
        // the null result already forces a request.
        needNewCobrands = needNewCobrands || expired[0];
        
        if (needNewCobrands)
        {
        	RequestCobrandsForLocation(userLocation, !ORNLocation.GetInstance(applicationContext).IsUserLocationSet());
        }
        
        return coBrands;

    }
	
	/**
	 * Replaces any earlier copy of the place. PLACE_UPDATED_NOTIFICATION carries the place id and
	 * is sent only when an older copy existed, so caching a place for the first time sends
	 * nothing.
	 */
	public void CachePlace(ORNAPIPlace place)
	{
		ORNAPIPlace oldPlace = _placesCache.get(place.placeId.Value());
		
		_placesCache.put(place.placeId.Value(), place);
		
		if (oldPlace != null)
		{
			Intent notificationIntent = new Intent(PLACE_UPDATED_NOTIFICATION);
			notificationIntent.putExtra(PLACE_UPDATED_EXTRA_PLACEID, place.placeId.Value());
			LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(notificationIntent);
		}
	}
	
	/**
	 * Frees the ids so a later UpdatePlaces can request them again; ids of requests that are not
	 * place requests find no list and are ignored.
	 */
	private void RemovePendingRequestsForRequestId(int requestId)
	{
		ArrayList<Integer> pendingPlaceIds = _pendingPlaceRequests.get(requestId);
		if (pendingPlaceIds != null)
		{
			_pendingPlaceIds.removeAll(pendingPlaceIds);
			_pendingPlaceRequests.remove(requestId);
		} 		
	}
	
	/**
	 * Returns whether requestId belongs to an entry in cache. On success the entry is marked
	 * complete, expired neighbours are pruned and a broadcast is sent. On failure the entry is
	 * dropped, so the next getter call can request again. The loop breaks right after remove, so
	 * the shifted indices are never read.
	 */
	private boolean HandleCachedObjectRequest(int requestId, boolean success, ArrayList<CacheEntry> cache, String notificationName)
	{
		boolean retVal = false;
		int count = cache.size();
		for (int i = 0; i < count; i++)
		{
			CacheEntry entry = cache.get(i);
			if (entry.requestId == requestId)
			{
				retVal = true;
				
				if (success)
				{
					entry.requestId = 0;
					RemoveExpiredObjectsNear(entry, cache);
					Intent notificationIntent = new Intent(notificationName);
					LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(notificationIntent);
				}
				else
				{
					cache.remove(i);
				}
				
				break;
			}
		}
		
		return retVal;
	}
	
	@Override
	public void XmlDownloadDidFinish(int requestId,
			ORNXmlParsableObject parsedObject) {
		
		// Categories are checked first, then locations, then cobrands. Any other id falls through
		// and releases its pending place ids. Cobrand ids return early.
		if (requestId == _categoriesRequestId)
		{
			// Clearing the id first lets the next staleness check in GetCategories start a new
			// request.
			_categoriesRequestId = 0;
			_categories = _pendingCategories;
			Intent notificationIntent = new Intent(CATEGORIES_UPDATED_NOTIFICATION);
			LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(notificationIntent);
		}
		else if (requestId == _locationsRequestId)
		{
			_locationsRequestId = 0;
			_locations = _pendingLocations;
			Intent notificationIntent = new Intent(LOCATIONS_UPDATED_NOTIFICATION);
			LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(notificationIntent);
		}
		else if (HandleCachedObjectRequest(requestId, true, _cachedCobrands, COBRANDS_UPDATED_NOTIFICATION))	
		{
			return;
		}
			
		RemovePendingRequestsForRequestId(requestId);
	}
	
	@Override
	public void XmlDownloadDidFail(int requestId, Exception error) {

		if (requestId == _categoriesRequestId)
		{
			_categoriesRequestId = 0;
			// Only the pending object is discarded; the previous _categories remains what
			// GetCategories returns.
			_pendingCategories = null;
		}
		else if (requestId == _locationsRequestId)
		{
			// As with categories, the previous _locations stays and a retry waits a day unless
			// _locations is null.
			_locationsRequestId = 0;
			_pendingLocations = null;
		}
		else if (HandleCachedObjectRequest(requestId, false, _cachedCobrands, COBRANDS_UPDATED_NOTIFICATION))	
		{
			return;
		}
		
		RemovePendingRequestsForRequestId(requestId);
	}

	/**
	 * Example: with {3} pending, a call with [3, 4] gives requestPlaceIds [4], and afterwards {3,
	 * 4} are pending. The parsed places reach _placesCache through ORNAPIPlace.EndXmlParsing, not
	 * through the ORNAPIPlaces object, which is not kept. If every id is already pending, no
	 * request is made.
	 */
	public void UpdatePlaces(List<Integer> placeIds) {
		
		ArrayList<Integer> requestPlaceIds = new ArrayList<Integer>(placeIds);
		requestPlaceIds.removeAll(_pendingPlaceIds);
		
		if (requestPlaceIds.size() == 0)
			return;

		String url = ORNAPIRequest.UrlForPlaces(placeIds);
		
		ORNAPIPlaces places = new ORNAPIPlaces();
		
		int requestId = ORNXmlDownloader.GetInstance().MakeRequest(url, places, this);
		// This runs after MakeRequest because the new ids are stored under the request id it
		// returns.
		_pendingPlaceIds.addAll(requestPlaceIds);
		_pendingPlaceRequests.put(requestId, requestPlaceIds);
	}
	

}
