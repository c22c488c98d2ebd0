/*
 * Receives a "places/place" list from the XML parser; its own parse hooks do nothing, because each
 * ORNAPIPlace adds itself to ORNAPIObjectCache when it finishes parsing. The one helper returns
 * the places ordered by distance from the user.
 */
package com.talsanex.outrightnow.common;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xml.sax.Attributes;

public class ORNAPIPlaces implements ORNXmlParsableObject {

	public ORNXmlParsableArray<ORNAPIPlace> places = new ORNXmlParsableArray<ORNAPIPlace>(ORNAPIPlace.class);
	
	@Override
	public ORNXmlTagMapping[] XmlTagMapping() {
		ORNXmlTagMapping tag1 = ORNXmlTagMapping.MakeTagMappingWithString("places/place", places);
		ORNXmlTagMapping tagArray[] = { tag1 };
		return tagArray;
	}

	@Override
	public void AppendString(String string) {

	}
	
	@Override
	public void StartXmlParsing(Attributes attributes) {
		
	}

	@Override
	public void EndXmlParsing() {
		
	}
	
	/**
	 * Returns a copy of places.GetValue(), nearest first from the user's current location, or in
	 * the order received while there is no location.
	 */
	public List<ORNAPIPlace> GetPlacesSortedByDistanceFromCurrentLocation()
	{
		final Location location = ORNLocation.GetInstance(ORNAPIObjectCache.applicationContext).GetUserLocation();
		List<ORNAPIPlace> sorted = new ArrayList<ORNAPIPlace>(places.GetValue());
		if (location != null)
		{
			Collections.sort(sorted, new Comparator<ORNAPIPlace>() {
				public int compare(ORNAPIPlace p1, ORNAPIPlace p2) {
					// Float.compare on the two distances in meters gives ascending order, so the
					// nearest place comes first; each call builds a new Location from the place's
					// coordinates.
					return Float.compare(location.distanceTo(p1.GetLocation()), location.distanceTo(p2.GetLocation()));
				}
			});
		}
		return sorted;
	}

}
