package com.a.a;

import com.a.a.a.b;
import com.a.a.a.c;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Stand-in for the outside XML rule parser (written from this app's callers; the library itself
 * can't be had; its class com.a.a.a is named a_2 here because package com.a.a.a holds the rules).
 * It pulls the document with a namespace-aware XmlPullParser and keeps the location as "/" plus
 * "[namespace URI]" (when the element has one) plus the local name per level, for example
 * /rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded. The rules whose path is
 * that location hear of it: TAG rules the element's start and end, ATTRIBUTE rules each of their
 * attribute names by index (null when absent), CHARACTER rules its text. Whitespace-only text is
 * skipped, so the blanks around child elements reach no rule.
 */
public class a_2 {
    private final b[] rules;
    private volatile boolean stopped;

    public a_2(b... rules) {
        this.rules = rules;
    }

    /** Parses the stream and hands userObject to every rule; IO and XML errors come as d. */
    public void a(InputStream in, Object userObject) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, null);
            StringBuilder path = new StringBuilder();
            ArrayList<Integer> starts = new ArrayList<Integer>();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !stopped; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    starts.add(path.length());
                    path.append('/');
                    if (parser.getNamespace().length() > 0) {
                        path.append('[').append(parser.getNamespace()).append(']');
                    }
                    path.append(parser.getName());
                }
                for (b rule : rules) {
                    if (!rule.getLocationPath().contentEquals(path)) {
                        continue;
                    }
                    if (rule.getType() == c.TAG && event != XmlPullParser.TEXT) {
                        rule.handleTag(event == XmlPullParser.START_TAG, userObject);
                    } else if (rule.getType() == c.ATTRIBUTE && event == XmlPullParser.START_TAG) {
                        String[] names = rule.getAttributeNames();
                        for (int i = 0; i < names.length; i++) {
                            int close = names[i].indexOf(']');
                            String namespace = close > 0 ? names[i].substring(1, close) : "";
                            rule.a(i, parser.getAttributeValue(namespace, names[i].substring(close + 1)), userObject);
                        }
                    } else if (rule.getType() == c.CHARACTER && event == XmlPullParser.TEXT && parser.getText().trim().length() > 0) {
                        rule.handleParsedCharacters(parser.getText(), userObject);
                    }
                }
                if (event == XmlPullParser.END_TAG) {
                    path.setLength(starts.remove(starts.size() - 1));
                }
            }
        } catch (IOException e) {
            throw new d(e.getMessage(), e);
        } catch (XmlPullParserException e) {
            throw new d(e.getMessage(), e);
        }
    }

    /** Stops a running parse at the next event. */
    public void a() {
        stopped = true;
    }
}
