/*
 * Holds the fields of one RSS item, filled by the XML parser through its tag mappings, with
 * repeated category elements collected in mCategories. toString gives the title, and GetImageUrl
 * searches the item's HTML body for the first image source.
 */
package com.talsanex.outrightnow.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

// Handles a single items in a rss feed
//
public class ORNRssFeedItem implements ORNXmlParsableObject {

    public ORNXmlParsableString mTitle = new ORNXmlParsableString();
    public ORNXmlParsableString mLink = new ORNXmlParsableString();
    public ORNXmlParsableString mPubDate = new ORNXmlParsableString();
    public ORNXmlParsableArray<ORNXmlParsableString> mCategories = new ORNXmlParsableArray<>(ORNXmlParsableString.class);
    public ORNXmlParsableString mDescription = new ORNXmlParsableString();
    public ORNXmlParsableString mContent = new ORNXmlParsableString();

    public ORNXmlTagMapping[] XmlTagMapping() {
        ORNXmlTagMapping[] mapings = {
                ORNXmlTagMapping.MakeTagMappingWithString("title", mTitle),
                ORNXmlTagMapping.MakeTagMappingWithString("link", mLink),
                ORNXmlTagMapping.MakeTagMappingWithString("pubDate", mPubDate),
                ORNXmlTagMapping.MakeTagMappingWithString("category", mCategories),
                ORNXmlTagMapping.MakeTagMappingWithString("description", mDescription),
                ORNXmlTagMapping.MakeTagMappingWithString("content:encoded", mContent)
        };

        return mapings;
    }

    public void AppendString(String str) {}

    public void StartXmlParsing(Attributes attributes) {}

    public void EndXmlParsing() {}

    public String toString() {
        return mTitle.Value();
    }

    public String GetImageUrl() {
        String imageUrl = null;

        // Of the content, then the description, look for the first img tag and use it's src
        if (mContent.Value().length() != 0 || mDescription.Value().length() != 0) {
            // Uses the full content when it is not empty and falls back to the description.
            String content = (mContent.Value().length() != 0) ? mContent.Value() : mDescription.Value();
            // Case-insensitive and lazy, so it takes the first double-quoted src after an img tag.
            // For example, <IMG class="x" src="a.jpg"> gives a.jpg. The dot does not match line
            // breaks here, so the tag and its src must be on one line. Single-quoted or unquoted
            // src values are not found.
            Pattern p = Pattern.compile("<img.*?src=\"(.*?)\"", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(content);
            if (m.find()) {
                imageUrl = m.group(1);
            }
        }

        // Null when both bodies are empty or no image tag matches.
        return imageUrl;
    }
}
