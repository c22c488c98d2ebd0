package com.talsanex.outrightnow.common;

import org.xml.sax.Attributes;

public class ORNXmlParsableInt implements ORNXmlParsableObject {
    // xml tag mapping for the element, always return null
    @Override
    public ORNXmlTagMapping[] XmlTagMapping() {
        return null;
    }

    // append part of a string to the element
    // accumulate text and parse as integer when element ends
    @Override
    public void AppendString(String str) {
        // Set only when the element has text, so an empty element leaves WasPresent false; it is
        // never reset between elements.
        _wasPresent = true;
        _str += str;
    }

    // called when element start...start accumulating the string
    @Override
    public void StartXmlParsing(Attributes attributes) {
        _str = "";
    }

    // called at end of element...convert accumulated string to an integer
    @Override
    public void EndXmlParsing() {
        try {
            // parseInt does not trim, so " 5" yields 0, as do empty text and values beyond int
            // range such as "3000000000".
            _value = Integer.parseInt( _str );
        } catch ( NumberFormatException e ) {
            _value = 0;
        }
        _str = null;
    }

    private String _str;
    private int _value;
    private boolean _wasPresent;

    public int Value() { return _value; }
    public boolean WasPresent() { return _wasPresent; }
}
