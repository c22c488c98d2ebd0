/*
 * Parse target for a whole RSS document. Its tag mappings send the channel's title and link into
 * strings and each item element into an ORNRssFeedItem collected in mItems. The callbacks for
 * text, start and end are empty, because all the content reaches the mapped fields.
 */
package com.talsanex.outrightnow.common;

import org.xml.sax.Attributes;

// Handles a news feed
//
public class ORNRssFeed implements ORNXmlParsableObject {

    public ORNXmlParsableArray<ORNRssFeedItem> mItems = new ORNXmlParsableArray<ORNRssFeedItem>(ORNRssFeedItem.class);
    public ORNXmlParsableString mTitle = new ORNXmlParsableString();
    public ORNXmlParsableString mLink = new ORNXmlParsableString();

    @Override
    public ORNXmlTagMapping[] XmlTagMapping() {
        // The paths start at the root rss element, so only the channel-level title and link fill
        // these strings, and item titles go to the items instead.
        ORNXmlTagMapping[] mapings = {
            ORNXmlTagMapping.MakeTagMappingWithString("rss/channel/title", mTitle),
            ORNXmlTagMapping.MakeTagMappingWithString("rss/channel/link", mLink),
            ORNXmlTagMapping.MakeTagMappingWithString("rss/channel/item", mItems)
        };

        return mapings;
    }

    @Override
    public void AppendString(String str) {}

    @Override
    public void StartXmlParsing(Attributes attributes) {}

    @Override
    public void EndXmlParsing() {}
}
