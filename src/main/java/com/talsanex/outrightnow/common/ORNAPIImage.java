package com.talsanex.outrightnow.common;

import org.xml.sax.Attributes;

/**
 * One image offered at several sizes, each size with its own URL. The primary flag comes from the
 * "primary" tag.
 */
public class ORNAPIImage implements ORNXmlParsableObject {
    public ORNXmlParsableBoolean primary = new ORNXmlParsableBoolean();
    public ORNXmlParsableString urlTiny = new ORNXmlParsableString();
    public ORNXmlParsableString urlSmall = new ORNXmlParsableString();
    public ORNXmlParsableString urlMedium = new ORNXmlParsableString();
    public ORNXmlParsableString urlHalf = new ORNXmlParsableString();
    public ORNXmlParsableString urlLarge = new ORNXmlParsableString();

    /**
     * Returns the array of ORNXmlTagMapping objects for this class, which map the between the
     * object's instance variables and the XML data.
     */
    public ORNXmlTagMapping[] XmlTagMapping() {
        // Each size maps to its own tag. A tag missing from the element leaves that field
        // unparsed, so each URL has to be checked before use.
        ORNXmlTagMapping[] mapping = {
                ORNXmlTagMapping.MakeTagMappingWithString("primary", primary),
                ORNXmlTagMapping.MakeTagMappingWithString("url_tiny", urlTiny),
                ORNXmlTagMapping.MakeTagMappingWithString("url_small", urlSmall),
                ORNXmlTagMapping.MakeTagMappingWithString("url_medium", urlMedium),
                ORNXmlTagMapping.MakeTagMappingWithString("url_half", urlHalf),
                ORNXmlTagMapping.MakeTagMappingWithString("url_large", urlLarge),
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
        // We got the tag values directly into the instance variables. We don't have anything else to do.
    }
}
