package com.talsanex.outrightnow.common;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Holds one new E for each repeated element; E needs an accessible no-argument constructor because
 * instances come from Class.newInstance.
 */
public class ORNXmlParsableArray<E extends ORNXmlParsableObject> implements ORNXmlParsableObject {
    // xml tag mapping for the array. It is
    //     null if array is empty
    //     mapping for the last object in the array
    @Override
    public ORNXmlTagMapping[] XmlTagMapping() {
        // if there is no object in the array...return null
        // otherwise delegate to the last object in the array
        if ( _value.size() == 0 ) return null;
        // The parser reads this right after StartXmlParsing, so these are the mappings of the
        // object just added, and each repetition binds its children to that fresh object.
        E last = _value.get(_value.size() - 1);
        return last.XmlTagMapping();
    }

    // append part of a string to the element
    // delegate to the last object of the array
    @Override
    public void AppendString(String str) {
        if (_value.size() != 0) {
            E last = _value.get(_value.size() - 1);
            last.AppendString(str);
        }
    }

    @Override
    public void StartXmlParsing(Attributes attributes) {
        E object = null;

        try {
            object = _class.newInstance();
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
        assert(object != null);

        if ( object != null ) {
            _value.add(object);
            object.StartXmlParsing(attributes);
        }
    }

    @Override
    public void EndXmlParsing() {
        if ( _value.size() != 0 ) {
            E last = _value.get( _value.size()-1 );
            last.EndXmlParsing();
        }
    }

    private Class<E> _class;
    private List<E> _value = new ArrayList<E>();

    public ORNXmlParsableArray( Class<E> cls ) {
        _class = cls;
    }

    public List<E> GetValue() {
        return _value;
    }
}
