package com.talsanex.outrightnow.common;

import java.util.List;

import org.xml.sax.Attributes;

/**
 * One category: its id, its name and an optional parent_id. Used to build a hierarchical sort key
 * across a list of categories.
 */
public class ORNAPICategory implements ORNXmlParsableObject {
    public ORNXmlParsableInt categoryId = new ORNXmlParsableInt();
    public ORNXmlParsableString categoryName = new ORNXmlParsableString();
    public ORNXmlParsableInt parentId = new ORNXmlParsableInt(); // This will be absent if this is a top-level category

    /**
     * Null until the first GetSortKey call. After that it is fixed, and any list passed in later
     * calls is ignored.
     */
    private String sortKey;

    /**
     * Returns the array of ORNXmlTagMapping objects for this class, which map the between the
     * object's instance variables and the XML data.
     */
    public ORNXmlTagMapping[] XmlTagMapping() {
        ORNXmlTagMapping[] mapping = {
                ORNXmlTagMapping.MakeTagMappingWithString("id", categoryId),
                ORNXmlTagMapping.MakeTagMappingWithString("name", categoryName),
                ORNXmlTagMapping.MakeTagMappingWithString("parent_id", parentId)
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
        // We got the tag values directly into the categoryId, categoryName, and parentId
        //  instance variables. We don't have anything else to do.
    }

    // Used internally by GetSortKey to calculate the sort key for this category. The sort key is
    //  the flattened string of this category's parents and itself, in order from top-most parent to itself.
    //  Parts of the sort key are separated by tabs, which sort before any character of a name.
    private String CalcSortKey(List<ORNAPICategory> allCategories) {
        // WasPresent tells a missing parent_id apart from any parsed value, so a missing parent_id
        // marks a top-level category.
        if (parentId.WasPresent()) {
            // This is a child category. Get the parent category.
            ORNAPICategory parent = null;
            for (ORNAPICategory node: allCategories) {
                // If ids repeat, the first match in the list is taken as the parent.
                if (node.categoryId.Value() == parentId.Value()) {
                    parent = node;
                    break;
                }
            }

            // The parent isn't in the list, so we fall back to our own name.
            if (parent == null) {
                // An unknown parent makes the key just this name, so the category sorts as if it
                // were top-level.
                return categoryName.Value();
            }

            // Return the parent's CalcSortKey with our name appended to it.
            return String.format("%s\t%s", parent.CalcSortKey(allCategories), categoryName.Value());
        }
        else {
            // This a top-level category. Simply return its name.
            return categoryName.Value();
        }
    }

    // Returns the flattened string of this category's parents and itself, in order from top-most
    //  parent to itself. This will be used for sorting the categories, since it includes all
    //  parents of the category. Parts of the sort key are separated by tabs.
    // This method lazy evaluates the sort key for this category, calculating it the first time it's
    //  requested and saving the sort key in sortKey for future re-use.
    // @param allCategories The entire list of categories. We sometimes need to look at other categories
    //  in order to calculate or sorting string.
    public String GetSortKey(List<ORNAPICategory> allCategories) {
        // It's possible that we've already calculated the sort key. If it was set, we can just
        //  return it. Otherwise, we need to calculate it.
        if (sortKey == null) {
            sortKey = CalcSortKey(allCategories);
        }

        return sortKey;
    }

    @Override
    public String toString() {
        // We simply return categoryName.
        return categoryName.Value();
    }
}
