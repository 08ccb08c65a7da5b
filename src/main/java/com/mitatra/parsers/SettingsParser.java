/*
 * Reads the "settings.xml" asset and then the "config.xml" asset into the Constants singleton as
 * string values, keyed by each element's local name, with the "settings" element skipped. One
 * ParserAdapter and this handler are reused for both files, so a name seen again in either file
 * turns its entry into a list of strings.
 */
package com.mitatra.parsers;

import android.content.Context;

import com.mitatra.utils.Constants;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class SettingsParser extends DefaultHandler {
    StringBuffer currentValue = null;
    private Context context;

    public SettingsParser(Context context) {
        this.context = context;
    }

    @Override
    public void startElement(String uri, String localname, String qname, Attributes attributes) throws SAXException {

        // Only text after the most recent start tag is kept, so in <a>x<b>y</b>z</a> element b is
        // stored as "y" and a as "yz".
        currentValue = new StringBuffer();

        attributes.getLength();
    }

    @Override
    public void endElement(String uri, String localname, String qname) throws SAXException {
        if (!localname.equals("settings")) {
            // A repeated tag turns its stored value into a list of values
            if (Constants.getInstance().getValue(localname) != null) {
                ArrayList<String> stringArrayList = Constants.getInstance().getListValue(localname);
                // With no list stored yet, the list is seeded with the single stored value, so
                // <name>a</name> followed by <name>b</name> yields ["a", "b"].
                if (stringArrayList == null) {
                    stringArrayList = new ArrayList<>();
                    stringArrayList.add(Constants.getInstance().getValue(localname));
                }
                stringArrayList.add(currentValue.toString());

                Constants.getInstance().putArrayValue(localname, stringArrayList);
            } else {
                // Stored exactly as read, with whitespace included.
                Constants.getInstance().putValue(localname, currentValue.toString());
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        currentValue.append(ch, start, length);
    }

    public void loadSettings() throws Exception {
        SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
        SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
        ParserAdapter myParserAdapter = new ParserAdapter(mySAXParser.getParser());
        myParserAdapter.setContentHandler(this);

        try (InputStream settingsStream = context.getResources().getAssets().open("settings.xml")) {
            InputSource settingsSource = new InputSource(settingsStream);
            settingsSource.setEncoding("UTF-8");
            myParserAdapter.parse(settingsSource);
        }

        // Parsed after settings.xml, so its numbers are stored here as strings, and any name
        // already found in settings.xml becomes a list.
        try (InputStream configStream = context.getResources().getAssets().open("config.xml")) {
            InputSource inputSource = new InputSource(configStream);
            inputSource.setEncoding("UTF-8");
            myParserAdapter.parse(inputSource);
        }
    }
}
