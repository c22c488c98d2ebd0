package com.talsanex.outrightnow.common;

import org.xml.sax.Attributes;

/**
 * Holds both cobrand lists from one response. News and place cobrands are parsed into separate
 * typed arrays.
 */
public class ORNAPICobrands implements ORNXmlParsableObject {
    public ORNXmlParsableArray<ORNAPINewsCobrand> newsCobrands = new ORNXmlParsableArray<>(ORNAPINewsCobrand.class);
    public ORNXmlParsableArray<ORNAPIPlaceCobrand> placeCobrands = new ORNXmlParsableArray<>(ORNAPIPlaceCobrand.class);

    /**
     * Returns the array of ORNXmlTagMapping objects for this class, which map the between the
     * object's instance variables and the XML data.
     */
    public ORNXmlTagMapping[] XmlTagMapping() {
        ORNXmlTagMapping[] mapping = {
                ORNXmlTagMapping.MakeTagMappingWithString("hash/news-cobrands/news_cobrand", newsCobrands),
                ORNXmlTagMapping.MakeTagMappingWithString("hash/place-cobrands/place_cobrand", placeCobrands),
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
        // We got the tag values directly into the newsCobrands and placeCobrands arrays. We don't have anything else to do.
    }

    /**
     * FindPlaceCobrand returns the specified place cobrand in the cobrands array, if it exists,
     * or null if it does not.
     */
    public ORNAPIPlaceCobrand FindPlaceCobrand(int cobrandId) {
        // This is a linear scan of the place cobrands only; news cobrands are never searched. With
        // repeated ids the first one wins. Callers must handle a null result.
        for (ORNAPIPlaceCobrand pc: placeCobrands.GetValue()) {
            if (pc.cobrandId.Value() == cobrandId) {
                return pc;
            }
        }

        return null;
    }
}
