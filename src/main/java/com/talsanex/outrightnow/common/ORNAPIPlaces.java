package com.talsanex.outrightnow.common;

import java.util.List;

import org.xml.sax.Attributes;

/**
 * Each ORNAPIPlace caches itself when its own parse ends, so this wrapper needs no end-of-parse
 * work.
 */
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
	 * Returns places.GetValue(); nothing here orders the list.
	 */
	public List<ORNAPIPlace> GetPlacesSortedByDistanceFromCurrentLocation()
	{
		return places.GetValue();
	}

}
