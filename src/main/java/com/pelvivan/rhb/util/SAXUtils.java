package com.pelvivan.rhb.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SAXUtils {
    /**
     * Gives the value of a required attribute; a missing one aborts the parse.
     */
    public static String getAttributeOrThrow(Attributes attributes, String name) throws SAXException {
        String value = attributes.getValue(name);
        // An empty value is accepted; only an absent attribute is rejected.
        if (value == null) {
            throw new SAXException("Missing attribute: '" + name + "'.");
        }
        return value;
    }
}
