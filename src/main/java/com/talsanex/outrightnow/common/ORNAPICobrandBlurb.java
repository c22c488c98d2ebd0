package com.talsanex.outrightnow.common;

import org.xml.sax.Attributes;

/**
 * A cobrand's blurb text together with the cobrand's id and name, parsed from one element.
 */
public class ORNAPICobrandBlurb  implements ORNXmlParsableObject {
    public ORNXmlParsableInt cobrandId = new ORNXmlParsableInt();
    public ORNXmlParsableString blurb = new ORNXmlParsableString();
    public ORNXmlParsableString cobrand = new ORNXmlParsableString();

    /**
     * Returns the array of ORNXmlTagMapping objects for this class, which map the between the
     * object's instance variables and the XML data.
     */
    public ORNXmlTagMapping[] XmlTagMapping() {
        ORNXmlTagMapping[] mapping = {
                ORNXmlTagMapping.MakeTagMappingWithString("cobrand_id", cobrandId),
                ORNXmlTagMapping.MakeTagMappingWithString("blurb", blurb),
                ORNXmlTagMapping.MakeTagMappingWithString("cobrand_name", cobrand),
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
}
