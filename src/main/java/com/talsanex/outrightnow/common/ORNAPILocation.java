package com.talsanex.outrightnow.common;

import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * One location: its id, place names, coordinates, radius and the special events nested inside it.
 */
public class ORNAPILocation implements ORNXmlParsableObject {
    public ORNXmlParsableInt locationId = new ORNXmlParsableInt();
    public ORNXmlParsableString city = new ORNXmlParsableString();
    public ORNXmlParsableString state = new ORNXmlParsableString();
    public ORNXmlParsableString country = new ORNXmlParsableString();
    public ORNXmlParsableFloat latitude = new ORNXmlParsableFloat();
    public ORNXmlParsableFloat longitude = new ORNXmlParsableFloat();
    public ORNXmlParsableInt radius = new ORNXmlParsableInt();
    /**
     * The path is relative to this location's element, so each location collects only its own
     * special events.
     */
    public ORNXmlParsableArray<ORNAPISpecialEvent> specialEvents = new ORNXmlParsableArray<>(ORNAPISpecialEvent.class);

    /**
     * Returns the array of ORNXmlTagMapping objects for this class, which map the between the
     * object's instance variables and the XML data.
     */
    public ORNXmlTagMapping[] XmlTagMapping() {
        ORNXmlTagMapping[] mapping = {
                ORNXmlTagMapping.MakeTagMappingWithString("id", locationId),
                ORNXmlTagMapping.MakeTagMappingWithString("city", city),
                ORNXmlTagMapping.MakeTagMappingWithString("state", state),
                ORNXmlTagMapping.MakeTagMappingWithString("country", country),
                ORNXmlTagMapping.MakeTagMappingWithString("latitude", latitude),
                ORNXmlTagMapping.MakeTagMappingWithString("longitude", longitude),
                ORNXmlTagMapping.MakeTagMappingWithString("radius", radius),
                ORNXmlTagMapping.MakeTagMappingWithString("special_events/special_event", specialEvents),
        };

        return mapping;
    }

    public void AppendString(String stringToAdd) {
        // We don't get strings except for the mapped object's instance variables, so we can just
        //  ignore this.
    }

    public void StartXmlParsing(Attributes attributes) {
        // We got the attributes for this tag, but we don't have any that we're interested in. Just ignore them.
    }

    public void EndXmlParsing() {
        // We got the tag values directly into the instance variables listed in the XmlTagMapping. We don't
        //  have anything else to do.
    }

    // Returns the full display name of this location: its city, state and country joined by ", ",
    // leaving out empty parts, e.g. "San Diego, CA, US".
    public String GetFullName() {
        ArrayList<String> parts = new ArrayList<>();
        for (ORNXmlParsableString part : new ORNXmlParsableString[] { city, state, country }) {
            if (part.Value().length() > 0) {
                parts.add(part.Value());
            }
        }
        return TextUtils.join(", ", parts);
    }

    // Returns a Location object for this location's latitude and longitude.
    public Location GetLocation() {
        // PASSIVE_PROVIDER only labels the Location's provider. Only latitude and longitude are set;
        // time, accuracy and altitude stay unset. The float coordinates are widened to double, so
        // they keep only float precision.
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(latitude.Value());
        location.setLongitude(longitude.Value());
        return location;
    }
}
