package com.talsanex.outrightnow.common;

import java.util.Date;

import org.xml.sax.Attributes;

/**
 * Text is buffered per element like the other leaf types; returning no mappings means the parser
 * never routes child elements here.
 */
public class ORNXmlParsableDateTime implements ORNXmlParsableObject {
    // always returns null
    @Override
    public ORNXmlTagMapping[] XmlTagMapping() {
        return null;
    }

    // append part of a string to the element
    @Override
    public void AppendString(String str) {
        _str += str;
    }

    // called when element start...starts accumulating a string
    @Override
    public void StartXmlParsing(Attributes attributes) {
        _str = "";
    }

    // called at end of element...discards the accumulated string
    @Override
    public void EndXmlParsing() {
        _str = null;

    }

    private Date _date;
    private String _str;

    public Date GetDate() { return _date; }
}
