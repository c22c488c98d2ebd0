package com.talsanex.outrightnow.common;

import org.xml.sax.Attributes;

/**
 * Wrapper for a response that contains a list of locations.
 */
public class ORNAPILocations implements ORNXmlParsableObject {
    public ORNXmlParsableArray<ORNAPILocation> locations = new ORNXmlParsableArray<>(ORNAPILocation.class);

    /**
     * Returns the array of ORNXmlTagMapping objects for this class, which map the between the
     * object's instance variables and the XML data.
     */
    public ORNXmlTagMapping[] XmlTagMapping() {
        // Unlike the other responses, this path has no "hash/" prefix.
        ORNXmlTagMapping[] mapping = {
                ORNXmlTagMapping.MakeTagMappingWithString("locations/location", locations),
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
        // We got the tag values directly into the locations array. We don't have anything else to do.
    }
}
