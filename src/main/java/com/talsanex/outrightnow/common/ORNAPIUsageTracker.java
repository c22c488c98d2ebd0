/*
 * Reports user actions to the server by turning an action type and an id into a signed tracking
 * URL and sending it through the shared XML downloader. The reply is parsed into a throwaway
 * string and the callbacks ignore both success and failure.
 */
package com.talsanex.outrightnow.common;

import android.content.Context;
import android.location.Location;

public class ORNAPIUsageTracker implements ORNXmlDownloader.XmlDownloadDelegate {
    /**
     * The ordinal is sent as the action code, so reordering or inserting constants changes the
     * codes the server receives.
     */
    public static enum ORNAPIUsageTrackerType { None, SavedEvent, UnsavedEvent, SavedPlace, UnsavedPlace, PromotionClicked, PopupadImpression, PopupadClick, BanneradImpression, BanneradClick, EventView, PlaceView, NewsView };

    private static ORNAPIUsageTracker instance = null;

    /**
     * Has to be set before TrackUsage, which hands it to ORNLocation.
     */
    public static Context applicationContext = null;

    protected ORNAPIUsageTracker() {

    }

    /**
     * Lazily creates the single tracker on first call.
     */
    public static ORNAPIUsageTracker GetInstance()
    {
        if(ORNAPIUsageTracker.instance == null) {
            ORNAPIUsageTracker.instance = new ORNAPIUsageTracker();
        }
        return ORNAPIUsageTracker.instance;
    }

    public void TrackUsage(ORNAPIUsageTrackerType type, int theId)
    {
        Location location = ORNLocation.GetInstance(applicationContext).GetActualLocation();
        String actionStr = Integer.toString(type.ordinal());
        String idStr = Integer.toString(theId);
        String url = ORNAPIRequest.UrlForTrackUsage(location, actionStr, idStr);
        // Parse target exists only because the downloader requires one; its contents are never
        // read.
        ORNXmlParsableString dummy = new ORNXmlParsableString();
        ORNXmlDownloader.GetInstance().MakeRequest(url, dummy, this);
    }

    public void XmlDownloadDidFinish(int rid, ORNXmlParsableObject obj) {

    }

    public void XmlDownloadDidFail(int rid, Exception error) {

    }
}
