/*
 * Holds the cobrand fields shared by subclasses. It defines none of the parser callbacks, so each
 * subclass, such as the news cobrand, must supply XmlTagMapping to bind these fields to its tag
 * names.
 */
package com.talsanex.outrightnow.common;

public abstract class ORNAPICobrand implements ORNXmlParsableObject {
    public ORNXmlParsableInt cobrandId = new ORNXmlParsableInt();
    public ORNXmlParsableString name = new ORNXmlParsableString();
    public ORNXmlParsableFloat latitude = new ORNXmlParsableFloat();
    public ORNXmlParsableFloat longitude = new ORNXmlParsableFloat();
    public ORNXmlParsableInt radius = new ORNXmlParsableInt();
    public ORNXmlParsableString city = new ORNXmlParsableString();
    public ORNXmlParsableString state = new ORNXmlParsableString();
    public ORNXmlParsableString country = new ORNXmlParsableString();
    /**
     * The news cobrand downloads this image once parsing ends, and skips the download when the
     * value is empty.
     */
    public ORNXmlParsableString titleBarImageUrl = new ORNXmlParsableString();
    public ORNXmlParsableString menuDescription = new ORNXmlParsableString();
}
