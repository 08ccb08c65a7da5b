/*
 * Loads integer settings from the "config.xml" asset into the Constants singleton through SAX
 * callbacks. loadConfig drives the parse. startElement restarts a text buffer, characters adds to
 * it, and endElement stores the buffer as an Integer under the element's local name, skipping
 * "settings".
 */
package com.mitatra.parsers;

import android.content.Context;

import com.mitatra.utils.Constants;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class ConfigParser extends DefaultHandler {

    private Context context;

    public ConfigParser(Context context) {
        this.context = context;
    }

    StringBuffer currentValue = null;

    @Override
    public void startElement(String uri, String localname, String qname, Attributes attributes) throws SAXException {

        currentValue = new StringBuffer();

        attributes.getLength();
    }

    @Override
    public void endElement(String uri, String localname, String qname) throws SAXException {
        // Integer.valueOf does not trim, so <fps>30</fps> stores 30 under "fps", while text with
        // spaces or line breaks throws NumberFormatException and stops the parse.
        if (!localname.equals("settings")) {

            Constants.getInstance().putConfig(localname, Integer.valueOf(currentValue.toString()));

        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        currentValue.append(ch, start, length);
    }

    public void loadConfig() throws Exception {
        SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
        SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
        // ParserAdapter wraps the older SAX Parser so that this SAX2 handler receives
        // namespace-aware callbacks.
        ParserAdapter myParserAdapter = new ParserAdapter(mySAXParser.getParser());
        myParserAdapter.setContentHandler(this);

        // try-with-resources closes the asset stream even when the parse throws.
        try (InputStream configStream = context.getResources().getAssets().open("config.xml")) {
            InputSource configSource = new InputSource(configStream);
            configSource.setEncoding("UTF-8");
            myParserAdapter.parse(configSource);
        }

    }
}
