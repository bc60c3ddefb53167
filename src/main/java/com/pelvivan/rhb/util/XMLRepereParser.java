/*
 * Collects one Repere per repere element, reading its title, image and text from attributes. Each
 * revision element replaces the list with an empty one. Unlike the question parser, end tags are
 * never checked, and text content is buffered only to be discarded.
 */
package com.pelvivan.rhb.util;

import com.pelvivan.rhb.data.Repere;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLRepereParser extends DefaultHandler {

    private static final String TAG_REVISION = "revision";
    private static final String TAG_REPERE = "repere";

    private static final String ATTRIBUT_TITRE = "titre";
    private static final String ATTRIBUT_IMG = "image";
    private static final String ATTRIBUT_TEXTE = "texte";

    private final StringBuilder mStringBuilder = new StringBuilder();

    private ArrayList<Repere> repereList;

    //to build the path of the image
    private String basePath;

    public XMLRepereParser(String basePath) {
        this.basePath = basePath;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        if(localName.equals(TAG_REVISION)) {
            repereList = new ArrayList<>();
        } else if(localName.equals(TAG_REPERE)) {
            // The image path is plain concatenation: a basePath of "img/" and an image of "a.png"
            // give "img/a.png", and without a trailing separator the two names run together.
            repereList.add(new Repere(SAXUtils.getAttributeOrThrow(attributes, ATTRIBUT_TITRE),
                    basePath + SAXUtils.getAttributeOrThrow(attributes, ATTRIBUT_IMG),
                    SAXUtils.getAttributeOrThrow(attributes, ATTRIBUT_TEXTE)));
        }
    }

    @Override
    public void characters(char[] pCharacters, int pStart, int pLength) throws SAXException {
        mStringBuilder.append(pCharacters, pStart, pLength);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        mStringBuilder.setLength(0);
    }

    /**
     * Null if no revision element was parsed; otherwise the handler's own list rather than a copy.
     */
    public ArrayList<Repere> getRepereList() {
        return repereList;
    }
}
