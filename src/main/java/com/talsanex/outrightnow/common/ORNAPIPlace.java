/*
 * Holds one place as filled in by the XML parser. Each tag mapping binds a tag name or path to a
 * field object, and the parser writes the matching element into that field. When parsing ends, the
 * place records its parse time and hands itself to ORNAPIObjectCache. That hand-off is how every
 * downloaded place enters the shared cache and may trigger PLACE_UPDATED_NOTIFICATION. The
 * remaining methods read the parsed fields: display text, a Location for distance checks, cobrand
 * blurbs filtered by the app's cobrands, and the primary image.
 */
package com.talsanex.outrightnow.common;

import android.location.Location;
import android.location.LocationManager;

import com.talsanex.outrightnow.ORNCobrandedApp;

import java.io.Serializable;
import java.util.Date;

import org.xml.sax.Attributes;

public class ORNAPIPlace implements ORNXmlParsableObject, Serializable {
	private static final long serialVersionUID = 1L;
	
    public ORNXmlParsableInt placeId = new ORNXmlParsableInt();
    public ORNXmlParsableString name = new ORNXmlParsableString();
    public ORNXmlParsableString description = new ORNXmlParsableString();
    public ORNXmlParsableFloat latitude = new ORNXmlParsableFloat();
    public ORNXmlParsableFloat longitude = new ORNXmlParsableFloat();
    public ORNXmlParsableString street = new ORNXmlParsableString();
    public ORNXmlParsableString city = new ORNXmlParsableString();
    public ORNXmlParsableString state = new ORNXmlParsableString();
    public ORNXmlParsableString country = new ORNXmlParsableString();
    public ORNXmlParsableString zip = new ORNXmlParsableString();
    public ORNXmlParsableString facebookLink = new ORNXmlParsableString();
    public ORNXmlParsableString googleLink = new ORNXmlParsableString();
    public ORNXmlParsableString website = new ORNXmlParsableString();
    public ORNXmlParsableString phone = new ORNXmlParsableString();
    public ORNXmlParsableInt numEvents = new ORNXmlParsableInt();
    public ORNXmlParsableArray<ORNAPICategory> categories = new ORNXmlParsableArray<ORNAPICategory>(ORNAPICategory.class);
    public ORNXmlParsableArray<ORNAPICobrandBlurb> cobrandBlurbs = new ORNXmlParsableArray<ORNAPICobrandBlurb>(ORNAPICobrandBlurb.class);
    public ORNXmlParsableArray<ORNAPIImage> images = new ORNXmlParsableArray<ORNAPIImage>(ORNAPIImage.class);

	/**
	 * Set when parsing ends; the shown methods never read it.
	 */
	private Date _parseDate;
	/**
	 * Reset to false at the end of every parse; GetNumEvents reports 0 whenever it is true.
	 */
	private boolean _hasEvents;
	
	@Override
	public ORNXmlTagMapping[] XmlTagMapping() {
		ORNXmlTagMapping m1 = ORNXmlTagMapping.MakeTagMappingWithString("id", placeId);
		ORNXmlTagMapping m2 = ORNXmlTagMapping.MakeTagMappingWithString("name", name);
		ORNXmlTagMapping m3 = ORNXmlTagMapping.MakeTagMappingWithString("description", description);
		ORNXmlTagMapping m4 = ORNXmlTagMapping.MakeTagMappingWithString("latitude", latitude);
		ORNXmlTagMapping m5 = ORNXmlTagMapping.MakeTagMappingWithString("longitude", longitude);
		ORNXmlTagMapping m6 = ORNXmlTagMapping.MakeTagMappingWithString("street", street);
		ORNXmlTagMapping m7 = ORNXmlTagMapping.MakeTagMappingWithString("city", city);
		ORNXmlTagMapping m8 = ORNXmlTagMapping.MakeTagMappingWithString("state", state);
		ORNXmlTagMapping m9 = ORNXmlTagMapping.MakeTagMappingWithString("country", country);
		ORNXmlTagMapping m10 = ORNXmlTagMapping.MakeTagMappingWithString("zip", zip);
		ORNXmlTagMapping m11 = ORNXmlTagMapping.MakeTagMappingWithString("facebook_link", facebookLink);
		ORNXmlTagMapping m12 = ORNXmlTagMapping.MakeTagMappingWithString("google_link", googleLink);
		ORNXmlTagMapping m13 = ORNXmlTagMapping.MakeTagMappingWithString("website", website);
		ORNXmlTagMapping m14 = ORNXmlTagMapping.MakeTagMappingWithString("phone", phone);
		ORNXmlTagMapping m15 = ORNXmlTagMapping.MakeTagMappingWithString("num_events", numEvents);
		ORNXmlTagMapping m16 = ORNXmlTagMapping.MakeTagMappingWithString("categories/category", categories);
		ORNXmlTagMapping m17 = ORNXmlTagMapping.MakeTagMappingWithString("cobrand_blurbs/blurb", cobrandBlurbs);
		ORNXmlTagMapping m18 = ORNXmlTagMapping.MakeTagMappingWithString("images/image", images);
		ORNXmlTagMapping tagMappings[] = { m1, m2, m3, m4, m5, m6, m7, m8, m9, m10, m11, m12, m13, m14, m15, m16, m17, m18 };
		return tagMappings;
	}
	
	@Override
	public void AppendString(String string) {

	}
	@Override
	public void StartXmlParsing(Attributes attributes) {

	}
	@Override
	public void EndXmlParsing() {
		_parseDate = new Date();
		_hasEvents = false;
		// Caching here means a re-parsed place replaces the cached copy and causes a broadcast,
		// wherever the parse was started.
		ORNAPIObjectCache.GetInstance().CachePlace(this);
	}
	
	public String toString()
	{
		return name.Value();
	}
	
	/**
	 * Returns the parsed num_events count unless _hasEvents is set, in which case it returns 0.
	 */
	public int GetNumEvents()
	{
		return !_hasEvents ? numEvents.Value() : 0;
	}
	
	/**
	 * Example: a city of "Springfield" and a state of "IL" give "Springfield, IL", while an empty
	 * state gives just "Springfield". state.Value() must not be null.
	 */
	public String GetCityAndState()
	{
		String retVal;
		if (state.Value().length() > 0)
			retVal = String.format("%s, %s", city.Value(), state.Value());
		else
			retVal = city.Value();
		
		return retVal;
	}
	
	public Location GetLocation()
	{
		// The provider name only labels the object; it carries just the parsed latitude and
		// longitude, which is enough for distanceTo.
		Location location = new Location(LocationManager.PASSIVE_PROVIDER);
		location.setLatitude(latitude.Value());
		location.setLongitude(longitude.Value());

		return location;
	}
	
	/**
	 * Returns the text of the first blurb whose cobrand id matches, or null when none does or the
	 * place has no blurbs.
	 */
	public String GetCobrandBlurbForCobrand(int placeCobrandId)
	{
		String retval = null;
		for (ORNAPICobrandBlurb blurb : cobrandBlurbs.GetValue())
		{
			if (blurb.cobrandId.Value() == placeCobrandId)
			{
				retval = blurb.blurb.Value();
				break;
			}
		}
		
		return retval;
	}
	
	/**
	 * True when the app has no default cobrands loaded; otherwise true only if the blurb's cobrand
	 * id is among them.
	 */
	public boolean ShouldDisplayCobrandBlurb(ORNAPICobrandBlurb blurb)
	{
		boolean retVal = true;

		ORNAPICobrands coBrands = ORNCobrandedApp.appCobrand.GetDefaultCobrands();
		
		if (coBrands != null)
		{
			ORNAPIPlaceCobrand placeCobrand = coBrands.FindPlaceCobrand(blurb.cobrandId.Value());
			retVal = placeCobrand != null;
		}

		return retVal;
	}
	
	/**
	 * Joins, with single spaces, the cobrand names of displayable blurbs whose cobrand is unknown
	 * or has no small logo bitmap yet. Example: blurbs for A (logo loaded), B and C give "B C".
	 * Because logos load asynchronously, the result can shrink once bitmaps arrive.
	 */
	public String GetCobrandsWithoutImagesAsString()
	{
		String retVal = "";
		ORNAPICobrands coBrands = ORNCobrandedApp.appCobrand.GetCobrands();
		
		for (ORNAPICobrandBlurb blurb : cobrandBlurbs.GetValue())
		{
			if (!ShouldDisplayCobrandBlurb(blurb))
				continue;
			
			ORNAPIPlaceCobrand placeCobrand = null;
			
			if (coBrands != null)
			{
				placeCobrand = coBrands.FindPlaceCobrand(blurb.cobrandId.Value());
			}
			
			if (placeCobrand == null || placeCobrand.smallLogoImage == null)
			{
				if (retVal.length() > 0)
				{
					retVal += " ";
				}
				
				retVal += blurb.cobrand.Value();
			}
		}
		
		return retVal;
	}
	
	/**
	 * The first image is the fallback, and each image flagged primary replaces the current choice,
	 * so the last primary wins. Example: [a, b primary, c primary] gives c. With no images it
	 * returns null.
	 */
	public ORNAPIImage GetPrimaryImage()
	{
		ORNAPIImage bestImage = null;
		
		for (ORNAPIImage curImage : images.GetValue())
		{
			if (bestImage == null || (curImage.primary != null && curImage.primary.Value()))
			{
				bestImage = curImage;
			}
		}
		
		return bestImage;
	}

}
