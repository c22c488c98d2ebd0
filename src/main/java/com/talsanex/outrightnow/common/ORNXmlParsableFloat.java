package com.talsanex.outrightnow.common;

import org.xml.sax.Attributes;

public class ORNXmlParsableFloat implements ORNXmlParsableObject {

    // xml tag mapping for the element (none for base type)
    @Override
    public ORNXmlTagMapping[] XmlTagMapping() {
        return null;
    }

    // append part of a string to the element
    // accumulate text and parse as float when element ends
    @Override
    public void AppendString(String str) {
        _str += str;
    }

    // called when element start, start accumulating
    @Override
    public void StartXmlParsing(Attributes attributes) {
        _str = "";
    }

    // called at end of element, convert accumulated text to a Float
    @Override
    public void EndXmlParsing() {
        try {
            // parseFloat trims surrounding whitespace and accepts forms like "1e3" (1000.0); empty
            // or unparsable text yields 0, the same as a real zero.
            _value = Float.parseFloat( _str );
        } catch ( NumberFormatException exp ) {
            _value = 0;
        }
        _str = null;
    }

    private String _str;
    private float _value;

    public float Value() { return _value; }
}
