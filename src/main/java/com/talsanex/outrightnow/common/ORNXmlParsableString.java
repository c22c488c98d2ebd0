package com.talsanex.outrightnow.common;

import org.xml.sax.Attributes;

public class ORNXmlParsableString implements ORNXmlParsableObject {
    // return null here, we don't relay on any childen
    @Override
    public ORNXmlTagMapping[] XmlTagMapping() { return null; }

    // append a string to the value of the object
    @Override
    public void AppendString( String str ) {
        _value += str;
    }

    // called at the beginning of the xml element
    @Override
    public void StartXmlParsing( Attributes attributes ) {
        _value = "";
        // Set on start rather than on text, so an empty element still counts as present; repeated
        // elements keep only the last text.
        _wasPresent = true;
    }

    // called at the end of the xml element
    @Override
    public void EndXmlParsing() {
    }

    private String _value = "";

    // value is the current value
    public String Value() { return _value; }
    public boolean WasPresent() { return _wasPresent; }

    // toString returns the current value string
    public String toString() {
        return _value;
    }

    private boolean _wasPresent;
}
