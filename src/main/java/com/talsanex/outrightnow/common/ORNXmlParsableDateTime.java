package com.talsanex.outrightnow.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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

    // called at end of element...parses the accumulated string as an XML date-time,
    // e.g. 2012-07-02T19:55:58Z or 2012-07-02T19:55:58-07:00; other text gives a null date
    @Override
    public void EndXmlParsing() {
        try {
            _date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(_str);
        } catch (ParseException e) {
            _date = null;
        }
        _str = null;

    }

    private Date _date;
    private String _str;

    public Date GetDate() { return _date; }
}
