/*
 * Builds a QuestionList from SAX events. A repere element starts a fresh list, each question
 * element opens a Question that gathers its reponse children, and the question's end tag appends
 * it to the list. The current question is shared between startElement and endElement, so questions
 * must not nest. Text content is buffered but never read.
 */
package com.pelvivan.rhb.util;

import com.pelvivan.rhb.data.Question;
import com.pelvivan.rhb.data.QuestionList;
import com.pelvivan.rhb.data.Reponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLQuestionParser extends DefaultHandler {

    private static final String TAG_REPERE = "repere";
    private static final String TAG_QUESTION = "question";
    private static final String TAG_REPONSE = "reponse";

    private static final String ATTRIBUT_VALUE = "value";
    private static final String ATTRIBUT_TEXTE = "texte";

    private final StringBuilder mStringBuilder = new StringBuilder();

    private QuestionList questionList;
    private Question question;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if(localName.equals(TAG_REPERE)) {
            questionList = new QuestionList();
        } else if(localName.equals(TAG_QUESTION)) {
            question = new Question(SAXUtils.getAttributeOrThrow(attributes, ATTRIBUT_TEXTE));
        } else if(localName.equals(TAG_REPONSE) && question!=null) {
            // A reponse counts as correct only when its value attribute is exactly "true"; "TRUE"
            // or "1" give false.
            Reponse r = new Reponse(SAXUtils.getAttributeOrThrow(attributes, ATTRIBUT_TEXTE), SAXUtils.getAttributeOrThrow(attributes, ATTRIBUT_VALUE).equals("true"));
            question.addReponse(r);
        }
    }

    @Override
    public void characters(char[] pCharacters, int pStart, int pLength) throws SAXException {
        mStringBuilder.append(pCharacters, pStart, pLength);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if(localName.equals(TAG_REPERE)) {
        } else if(localName.equals(TAG_QUESTION)) {
            questionList.add(question);
            // With the current question cleared, a later reponse outside any question is skipped
            // at its start tag and rejected at its end tag by the else branch below.
            question = null;
        } else if(localName.equals(TAG_REPONSE) && question!=null) {
        } else {
            // Unknown start tags pass silently, but any other end tag stops parsing here.
            throw new SAXException("Unexpected end tag: '" + localName + "'.");
        }
        mStringBuilder.setLength(0);
    }

    /**
     * Null until a repere element has been read.
     */
    public QuestionList getQuestionList() {
        return questionList;
    }
}
