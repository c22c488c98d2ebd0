/*
 * Holds one special event read from XML: XmlTagMapping ties the id, name, location_id, start_date
 * and end_date tags to typed holder fields that the parser fills. The start, append and end hooks
 * do nothing, so all values arrive through the mapping.
 */
package com.talsanex.outrightnow.common;

import org.xml.sax.Attributes;

/**
 * A single special event parsed from XML
 */
public class ORNAPISpecialEvent implements ORNXmlParsableObject {

    public ORNXmlParsableInt specialEventId = new ORNXmlParsableInt();
    public ORNXmlParsableString name = new ORNXmlParsableString();
    public ORNXmlParsableString startDate = new ORNXmlParsableString();
    public ORNXmlParsableString endDate = new ORNXmlParsableString();
    public ORNXmlParsableInt locationId = new ORNXmlParsableInt();

    /**
     * Builds a new mapping array on each call; id and location_id go into int holders, the rest
     * into string holders.
     */
    public ORNXmlTagMapping[] XmlTagMapping()
    {
        ORNXmlTagMapping[] map = { ORNXmlTagMapping.MakeTagMappingWithString("id", this.specialEventId),
                ORNXmlTagMapping.MakeTagMappingWithString("name",this.name),
                ORNXmlTagMapping.MakeTagMappingWithString("location_id",locationId),
                ORNXmlTagMapping.MakeTagMappingWithString("start_date",this.startDate),
                ORNXmlTagMapping.MakeTagMappingWithString("end_date",this.endDate)};
        return map;
    }

    public void StartXmlParsing(Attributes attributes) {

    }

    public void AppendString(String string) {

    }

    public void EndXmlParsing() {

    }
}
