package com.talsanex.outrightnow.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Holds the event and place categories from one categories response. Each list also gets a copy
 * sorted by hierarchy, which is built in EndXmlParsing.
 */
public class ORNAPIAllCategories implements ORNXmlParsableObject {
    public ORNXmlParsableArray<ORNAPICategory> eventCategories = new ORNXmlParsableArray<ORNAPICategory>(ORNAPICategory.class);
    public ORNXmlParsableArray<ORNAPICategory> placeCategories = new ORNXmlParsableArray<ORNAPICategory>(ORNAPICategory.class);

    // We will sort both the event and place categories by their sort keys, which are flattened strings like
    //  "topCategory\tchildCategory". Even parent categories have sort keys. These strings are used
    //  for sorting the categories hierarchy.
    //
    public List<ORNAPICategory> sortedEventCategories = new ArrayList<>();
    public List<ORNAPICategory> sortedPlaceCategories = new ArrayList<>();

    /**
     * Returns the array of ORNXmlTagMapping objects for this class, which map the between the
     * object's instance variables and the XML data.
     */
    public ORNXmlTagMapping[] XmlTagMapping() {
        ORNXmlTagMapping[] mapping = {
                ORNXmlTagMapping.MakeTagMappingWithString("hash/event-categories/event_category", eventCategories),
                ORNXmlTagMapping.MakeTagMappingWithString("hash/place-categories/place_category", placeCategories)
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

    /**
     * The sorted lists are only appended to here and never cleared, so this expects one call per
     * parsed response.
     */
    public void EndXmlParsing() {

        // We got the tag values directly into the eventCategories and placeCategories arrays. However, we'd
        //  like to sort the categories by their sort keys, to put them into a more useful display order.
        //  In addition, sort keys are more useful because they include all parent categories.
        sortedEventCategories.addAll(eventCategories.GetValue());
        // The comparator is given the list being sorted as allCategories. The addAll above has
        // already run, so every parent can be found. Keys are cached on first use, so each one is
        // built only once. With id 3 "Music" and its child "Jazz", the keys "Music" and
        // "Music\tJazz" put the parent first because it is a shorter prefix. The comparison ignores
        // case.
        Collections.sort(sortedEventCategories, new Comparator<ORNAPICategory>() {
            public int compare(ORNAPICategory c1, ORNAPICategory c2) {
                String s1 = c1.GetSortKey(sortedEventCategories);
                String s2 = c2.GetSortKey(sortedEventCategories);
                return s1.compareToIgnoreCase(s2);
            }
        });

        sortedPlaceCategories.addAll(placeCategories.GetValue());
        Collections.sort(sortedPlaceCategories, new Comparator<ORNAPICategory>() {
            public int compare(ORNAPICategory c1, ORNAPICategory c2) {
                String s1 = c1.GetSortKey(sortedPlaceCategories);
                String s2 = c2.GetSortKey(sortedPlaceCategories);
                return s1.compareToIgnoreCase(s2);
            }
        });
    }
}
