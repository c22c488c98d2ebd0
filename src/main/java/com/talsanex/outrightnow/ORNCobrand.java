package com.talsanex.outrightnow;

import com.talsanex.outrightnow.common.ORNAPICobrands;
import com.talsanex.outrightnow.common.ORNAPIObjectCache;

/**
 * Abstract base class for a cobrand of the application.
 * Implement this request the data and resources needed to display a cobrand. Create a subclass
 * in your package for each cobrand of the application and supply the details of the cobrand
 * using the subclass.
 */
public abstract class ORNCobrand {
    /**
     * Application ID to tag all app-specific data with.
     */
    public abstract int CobrandApplicationId();

    /**
     * The name to display in the application for the cobrand.
     */
    public abstract String GetProductName();

    /**
     * The email to use to address contact the product support.
     */
    public abstract String GetSupportEmail();

    /**
     * The Publisher ID provided by Google to display ads for this cobrand within the app.
     */
    public abstract String GetAdMobPublisherId();

    /**
     * The text to be appended to each message posted to Twitter or Facebook.
     */
    public abstract String GetShareTextFormat();

    /**
     * The details of the product used for contacts the cobrand holders.
     */
    public abstract String GetContactUsText();
    public abstract String GetContactUsURL();

    /**
     * The description of the product to show to users in an about page.
     */
    public abstract String GetAboutURL();

    /**
     * The default cobrands to use; when null, the cobrands near the user's location are used.
     */
    public abstract ORNAPICobrands GetDefaultCobrands();

    /**
     * Whether this cobrand should show place descriptions in the list view of places.
     */
    public abstract boolean ShouldShowPlaceDescription();

    /**
     * Whether this cobrand displays events
     */
    public abstract boolean SupportsEvents();

    /**
     * Whether this cobrand displays place data
     */
    public abstract boolean SupportsPlaces();

    /**
     * Method that gets the Cobrands object that contains places associated with the Cobrand
     */
    public ORNAPICobrands GetCobrands()
    {
        // A non-null default always wins. The location-based cache lookup runs only when the
        // subclass returns null, so a cobrand with fixed places never depends on where the user
        // is.
        ORNAPICobrands cobrands = GetDefaultCobrands();
        if (cobrands == null)
            cobrands = ORNAPIObjectCache.GetInstance().GetCobrandsNearUserLocation();
        return cobrands;
    }
}
