package taltetec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the XML at a URL and returns one Map per startElement...endElement element, from each
 * child element's name to its text.
 */
public class XMLParser {
    String startElement;
    String endElement;

    /**
     * An unreachable host, an HTTP error or bad XML is logged and gives what was read so far.
     */
    public List getValue(String url) {
        final List<Map<String, String>> resultSet = new ArrayList<Map<String, String>>();
        DefaultHandler handler = new DefaultHandler() {
            Map<String, String> current;
            StringBuilder text = new StringBuilder();

            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts) {
                if (qName.equals(startElement)) {
                    current = new HashMap<String, String>();
                }
                text.setLength(0);
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                if (current == null) {
                    return;
                }
                if (qName.equals(endElement)) {
                    resultSet.add(current);
                    current = null;
                } else {
                    current.put(qName, text.toString().trim());
                }
            }
        };
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(url, handler);
        } catch (IOException | ParserConfigurationException | SAXException ex) {
            Logger.getLogger(XMLParser.class.getName()).log(Level.SEVERE, null, ex);
        }
        return resultSet;
    }
}
