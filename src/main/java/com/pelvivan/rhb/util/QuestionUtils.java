/*
 * Loads game content from the app's assets. Question lists for a level are parsed from XML under
 * "questions/" by XMLQuestionParser, and the picture list is read from a JSON file under
 * "imagier/". Failures are swallowed, so the single-file loaders return null instead of throwing.
 */
package com.pelvivan.rhb.util;

import android.content.Context;

import com.pelvivan.rhb.data.ImageList;
import com.pelvivan.rhb.data.ImageQCM;
import com.pelvivan.rhb.data.QuestionList;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class QuestionUtils {
    /**
     * Each school level reads its own XML file. tous concatenates all four in the order sixieme,
     * cinquieme, quatrieme, troisieme; imagier matches no case and returns an empty list.
     */
    public static QuestionList iniQuestionList(Context c,RHBLevel level){
        QuestionList questionList = new QuestionList();
            switch (level){
                case sixieme:
                    questionList.addAll(getQuestionListFromFile("rep_sixieme.xml",c));
                    break;
                case cinquieme:
                    questionList.addAll(getQuestionListFromFile("rep_cinquieme.xml",c));
                    break;
                case quatrieme:
                    questionList.addAll(getQuestionListFromFile("rep_quatrieme.xml",c));
                    break;
                case troisieme:
                    questionList.addAll(getQuestionListFromFile("rep_troisieme.xml",c));
                    break;
                case tous:
                    questionList.addAll(getQuestionListFromFile("rep_sixieme.xml",c));
                    questionList.addAll(getQuestionListFromFile("rep_cinquieme.xml",c));
                    questionList.addAll(getQuestionListFromFile("rep_quatrieme.xml",c));
                    questionList.addAll(getQuestionListFromFile("rep_troisieme.xml",c));
                    break;
            }
        return questionList;
    }

    private static QuestionList getQuestionListFromFile(String file,Context c){
        // Stays null if opening or parsing the asset fails, and that null is what gets returned.
        QuestionList questionList = null;
        try {
            String pAssetFilePath = "questions/" + file;
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xmlReader = sp.getXMLReader();
            XMLQuestionParser xmlParser = new XMLQuestionParser();
            xmlReader.setContentHandler(xmlParser);
            // The asset stream is wrapped in a BufferedInputStream before it is handed to the SAX
            // reader.
            InputStream inputStream = c.getAssets().open(pAssetFilePath);
            xmlReader.parse(new InputSource(new BufferedInputStream(inputStream)));
            // The handler builds its list during parse, so the list is read only after parse
            // returns.
            questionList = xmlParser.getQuestionList();
        } catch (ParserConfigurationException | SAXException | IOException e) {
        }

        return questionList;
    }


    /**
     * Returns null when the asset cannot be read or its JSON is malformed.
     */
    public static ImageList iniImagier(Context c){
        try {
            ImageList list = new ImageList();
                String pAssetFilePath = "imagier/imagier.json";

                InputStream inputStream = c.getAssets().open(pAssetFilePath);
                String jsonStr = slurp(inputStream);
                JSONArray json = new JSONArray(jsonStr);
                for(int i = 0; i < json.length(); i++)
                {
                    JSONObject obj = (JSONObject)json.get(i);
                    // Image paths get the "imagier/" prefix. Letters are upper-cased and then
                    // split on ';', e.g. "a;b" gives ["A", "B"], and the answer is upper-cased
                    // too.
                    list.add(new ImageQCM("imagier/"+obj.getString("image"),
                            obj.getString("lettre").toUpperCase().split(";"),
                            obj.getString("reponse").toUpperCase()));
                }
                inputStream.close();
                return list;
            } catch (IOException e){
            } catch (JSONException e) {
            e.printStackTrace();
        }

        return null ;
    }

    /**
     * Decodes the whole stream as UTF-8 in 2048-char chunks and closes it; on an I/O error it
     * returns the text read so far.
     */
    public static String slurp (final InputStream is) {
        final char[] buffer = new char[2048];
        StringBuilder out = new StringBuilder();
        try {
            Reader in = new InputStreamReader(is, "UTF-8");
            try {
                for (; ; ) {
                    int rsz = in.read(buffer, 0, buffer.length);
                    if (rsz < 0)
                        break;
                    out.append(buffer, 0, rsz);
                }
            } finally {
                in.close();
            }
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        }
        return out.toString();
    }

}
