package com.talsanex.outrightnow.common;

import java.util.List;

/**
 * Paths are compared element by element against SAX qNames, never as one joined string.
 */
public class ORNXmlTagMapping {
    // the xml tag element path for the object
    // separate the path elements in an array, don't concatenate the path elements with something like "/"
    public String[] tagPath;
    // the target object in an object tree
    public ORNXmlParsableObject target;

    // initialize with an array of path element strings and target object
    public ORNXmlTagMapping( String[] path, ORNXmlParsableObject t ) {
        tagPath = path;
        target = t;
    }

    /**
     * Copies the list, so later changes to it do not affect this mapping.
     */
    public ORNXmlTagMapping( List<String> path, ORNXmlParsableObject t ) {
        tagPath = new String[path.size()];
        for ( int i = 0; i < path.size(); i++ ) {
            tagPath[i] = path.get(i);
        }
        target = t;
    }

    // convenience method constructor. Splits slash-delimited tagPath into path element array
    static public ORNXmlTagMapping MakeTagMappingWithString( String path, ORNXmlParsableObject target ) {
        // "a/b" becomes [a, b]; a leading slash adds an empty first element that no tag matches.
        return new ORNXmlTagMapping( path.split("/"), target );
    }
}
