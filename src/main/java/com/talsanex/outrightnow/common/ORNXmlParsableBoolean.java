package com.talsanex.outrightnow.common;

import org.xml.sax.Attributes;

public class ORNXmlParsableBoolean implements ORNXmlParsableObject {
    // always returns null
    @Override
    public ORNXmlTagMapping[] XmlTagMapping() {
        return null;
    }

    // append part of a string to the element
    // accumulate the string so we can make a boolean out of it
    @Override
    public void AppendString(String str) {
        _str += str;
    }

    // called when the element starts
    // start accumulating a string so we can make a boolean out of it
    @Override
    public void StartXmlParsing(Attributes attributes) {
        // Reset on every start, so the value reflects only the last element parsed.
        _str = "";
    }

    // called when element ends
    // convert accumulated string to an boolean
    @Override
    public void EndXmlParsing() {
        // Only lowercase prefixes count: "true" and "yes" give true, while "True", "1" or an empty
        // element give false.
        if ( _str.startsWith( "t" ) || _str.startsWith( "y" ) ) {
            _value = true;
        } else {
            _value = false;
        }
        _str = null;
    }

    private String _str;
    private boolean _value;

    public boolean Value() { return _value; }
}
