/*
 * Drives a SAX parse that fills a tree of ORNXmlParsableObject targets from XML. The root object's
 * tag mappings give absolute element paths. As each element opens, its qName is pushed onto
 * _xmlPath; the target whose path equals that stack exactly is started, and its own mappings are
 * appended with the current path as prefix. Text goes only to the exactly matching target. When
 * that element closes, the target is finished, the mappings nested under it are dropped and the
 * path is popped. Parse signals failure by returning false and keeping the exception for GetError.
 */
package com.talsanex.outrightnow.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ORNXmlParser  extends DefaultHandler {
    private ORNXmlParsableObject _object;
    /**
     * Active mappings with absolute paths, growing and shrinking as mapped elements open and
     * close.
     */
    private ArrayList<ORNXmlTagMapping> _xmlTagMapping = new ArrayList<ORNXmlTagMapping>();
    /**
     * Stack of currently open element names from the document root, e.g. [feed, entry, title].
     */
    private ArrayList<String> _xmlPath = new ArrayList<String>();

    public ORNXmlParser(ORNXmlParsableObject obj) {
        _object = obj;

        ORNXmlTagMapping[] mappings = _object.XmlTagMapping();
        if ( mappings != null ) {
            for( ORNXmlTagMapping mapping: mappings ) {
                _xmlTagMapping.add( mapping );
            }
        }
    }

    public boolean Parse( InputStream object ) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // do not resolve external entities; ignore readers that don't support these features
            try {
                // A SAXException here only means the reader does not support the feature, so
                // parsing continues with its defaults.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            xr.setContentHandler(this);
            xr.parse(new InputSource(object));
        } catch (Exception e) {
            _error = e;
            return false;
        }
        return true;
    }

    public boolean Parse( byte[] data ) {
        return Parse( new ByteArrayInputStream(data));
    }

    public void startDocument() {
        _object.StartXmlParsing(null);
    }

    public void endDocument() {
        _object.EndXmlParsing();
    }

    private ORNXmlParsableObject ObjectForCurrentXmlPath() {
        for( ORNXmlTagMapping mapping : _xmlTagMapping ) {
            // This is an exact element-by-element match; when two mappings have equal paths, the
            // earlier one in the list wins.
            if ( Arrays.equals(_xmlPath.toArray(), mapping.tagPath) ) {
                return mapping.target;
            }
        }
        return null;
    }
    public void characters( char[] ch, int start, int length ) {
        ORNXmlParsableObject obj = ObjectForCurrentXmlPath();

        if ( obj != null ) {
            obj.AppendString( new String( ch, start, length ) );
        }
    }

    private void AddSubTagMappings( ORNXmlParsableObject obj ) {
        ORNXmlTagMapping[] newTagMappings = obj.XmlTagMapping();

        if ( newTagMappings == null ) return;

        for (ORNXmlTagMapping subTagMapping: newTagMappings ) {
            // For example, at path [feed, entry] a child mapping [title] becomes [feed, entry,
            // title].
            ArrayList<String> fullpath = new ArrayList<String>(_xmlPath);
            for ( String tag: subTagMapping.tagPath ) {
                fullpath.add(tag);
            }
            ORNXmlTagMapping fullTagMapping = new ORNXmlTagMapping( fullpath, subTagMapping.target );
            _xmlTagMapping.add(fullTagMapping);
        }
    }

    private boolean CompareArray( String[] ar1, List<String> ar2, int count ) {
        for ( int i = 0; i < count; i++ ) {
            if ( ! ar1[i].equals( ar2.get(i) ) ) {
                return false;
            }
        }
        return true;
    }

    private void RemoveSubTagMappings( ORNXmlParsableObject obj ) {
        // Walks backwards so that removing an entry does not shift entries still to be checked.
        // Only mappings strictly longer than the current path and starting with it are removed, so
        // the closing element's own mapping stays.
        for ( int i = _xmlTagMapping.size()-1; i >= 0; i-- ) {
            ORNXmlTagMapping mapping = _xmlTagMapping.get(i);
            if ( mapping.tagPath.length > _xmlPath.size() ) {
                if ( CompareArray( mapping.tagPath, _xmlPath, _xmlPath.size() ) ) {
                    _xmlTagMapping.remove(i);
                }
            }
        }
    }

    // called at start of element
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        _xmlPath.add(qName);
        ORNXmlParsableObject obj = ObjectForCurrentXmlPath();
        if ( obj != null ) {
            obj.StartXmlParsing(attributes);
            AddSubTagMappings(obj);
        }
    }

    // called at end of element
    public void endElement(String uri, String localName, String qName) {
        ORNXmlParsableObject obj = ObjectForCurrentXmlPath();
        if ( obj != null ) {
            obj.EndXmlParsing();
            RemoveSubTagMappings(obj);
        }
        // The pop comes after the lookup so the end of the element reaches the same target its
        // start did.
        _xmlPath.remove( _xmlPath.size()-1 );
    }

    private Exception _error;
    public Exception GetError() {
        return _error;
    }
}
