package com.talsanex.outrightnow.common;

import org.xml.sax.Attributes;

/**
 * The parser calls StartXmlParsing, then reads XmlTagMapping, then feeds text, then EndXmlParsing;
 * the root gets null attributes at document start.
 */
public interface ORNXmlParsableObject {
    // xml element mapping for the object
    // valid only when StartXmlParsing() is called
    // used to determine what other elements the object will get
    ORNXmlTagMapping[] XmlTagMapping();

    // append characters to the object
    // object implementation determines if it accumulates
    // or interprets each append separately
    void AppendString( String str );

    // called when xml element starts
    // gives the object a chance to initialize itself
    // with the element's attributes
    void StartXmlParsing( Attributes attributes );

    // called when xml element ends
    // gives the object a chance to finalize itself
    // after child elements and text have been parsed
    void EndXmlParsing();
}
