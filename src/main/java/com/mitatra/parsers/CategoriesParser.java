/*
 * Collects MitaTra records from XML through the start and end tag callbacks of PullParser, calling
 * the parent's handling first in each. The list is created in the constructor, read through the
 * getter and replaceable through the setter. A text buffer is restarted at every start tag and
 * extended by characters.
 */
package com.mitatra.parsers;

import android.content.Context;

import com.mitatra.services.models.MitaTra;

import java.util.ArrayList;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Builds one MitaTra per "mitaTra" start tag from its attributes, in document order.
 */
public class CategoriesParser extends PullParser {
    /**
     * Entries are appended in document order; after setEmotifyMes, new entries go into the list
     * that was passed in.
     */
    private ArrayList<MitaTra> emotifyMes;
    private StringBuffer currentValue = null;


    public ArrayList<MitaTra> getEmotifyMes() {
        return emotifyMes;
    }

    public void setEmotifyMes(ArrayList<MitaTra> emotifyMes) {
        this.emotifyMes = emotifyMes;
    }

    public CategoriesParser(Context context) {
        super(context);
        emotifyMes = new ArrayList<>();
    }

    protected void endElement(String tag, XmlPullParser parser) {
        super.endElement(tag, parser);
    }

    protected void startElement(String tagname, XmlPullParser parser, int count) {
        super.startElement(tagname, parser, count);

        currentValue = new StringBuffer();
        // Tag names match without regard to case and include "emotyfyMe", but attribute names in
        // the switch match case-sensitively, so "Name" is ignored.
        if ("mitaTra".equalsIgnoreCase(tagname) || "emotyfyMe".equalsIgnoreCase(tagname)) {
            MitaTra mitaTra = new MitaTra();
            for (int i = 0; i < parser.getAttributeCount(); i++) {

                // Null names are skipped because a switch on a null String throws
                // NullPointerException.
                if (parser.getAttributeName(i) != null) {
                    switch (parser.getAttributeName(i)) {
                        case "name":
                            mitaTra.setName(parser.getAttributeValue(i));
                            break;
                        case "InApp":
                            mitaTra.setInApp(parser.getAttributeValue(i));
                            break;
                        case "icon":
                            mitaTra.setIcon(parser.getAttributeValue(i));
                            break;
                        case "ID":
                            mitaTra.setID(parser.getAttributeValue(i));
                            break;
                        case "image":
                            mitaTra.setImage(parser.getAttributeValue(i));
                            break;
                        case "mask":
                            mitaTra.setMask(parser.getAttributeValue(i));
                            break;
                    }
                }
            }
            // Added even when no attribute matched, which gives a MitaTra whose fields are all
            // unset.
            emotifyMes.add(mitaTra);
        }
    }

    /**
     * Needs a prior startElement, because the buffer is null until the first start tag.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        currentValue.append(ch, start, length);
    }
}
