package com.mitatra.parsers;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Walks an XML string with android's pull parser and reports each element's start and end to the
 * subclass.
 */
public class PullParser {
    protected Context mContext;

    public PullParser(Context context) {
        mContext = context;
    }

    /** Null or empty input yields no elements. */
    public void parseString(String xml) throws XmlPullParserException, IOException {
        if (xml == null || xml.isEmpty()) return;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        int count = 0;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                startElement(parser.getName(), parser, count++);
            } else if (event == XmlPullParser.END_TAG) {
                endElement(parser.getName(), parser);
            }
        }
    }

    /** count: how many elements started before this one. */
    protected void startElement(String tag, XmlPullParser parser, int count) {
    }

    protected void endElement(String tag, XmlPullParser parser) {
    }
}
