/*
 * Reads one VAST creative element into public fields through XPath queries: its identifiers,
 * sequence number, ad parameters and tracking events. The click lists are left empty here.
 * getTrackingEvents filters the parsed trackings by event type, and parseDuration turns an
 * HH:MM:SS or HH:MM:SS.mmm string into milliseconds.
 */
package com.elbelor.sdk.ad.vast;

import android.support.annotation.NonNull;

import com.elbelor.sdk.ad.Impression;
import com.elbelor.sdk.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Creative {
    public String id;
    public String adId;
    public int sequence;
    public String adParameters;
    public @NonNull ArrayList<String> clickThroughs;
    public @NonNull ArrayList<String> clickTrackings;
    public @NonNull ArrayList<Tracking> trackings;

    public Creative(Node root, XPath xpath)
            throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {
        id = xpath.evaluate("@id", root);
        // The ad id is taken from the @adId attribute first, then from @AdID, and otherwise from
        // the text of a descendant UniversalAdId element.
        Node adIdNode = (Node) xpath.evaluate("@adId", root, XPathConstants.NODE);
        Node adIDNode = (Node) xpath.evaluate("@AdID", root, XPathConstants.NODE);
        if(adIdNode != null) {
            adId = adIdNode.getTextContent();
        } else if(adIDNode != null) {
            adId = adIDNode.getTextContent();
        } else {
            adId = xpath.evaluate(".//UniversalAdId", root);
        }
        try {
            // A missing attribute evaluates to an empty string, which parseInt rejects, so a
            // missing or non-numeric sequence becomes 0.
            sequence = Integer.parseInt(xpath.evaluate("@sequence", root));
        } catch (NumberFormatException ignore) {
            sequence = 0;
        }
        adParameters = xpath.evaluate(".//AdParameters", root);

        // The click lists are only created empty in this constructor, which keeps the @NonNull
        // fields non-null.
        clickThroughs = new ArrayList<>();
        clickTrackings = new ArrayList<>();
        trackings = new ArrayList<>();
        NodeList trackingsNodeList = (NodeList) xpath.evaluate(".//TrackingEvents/Tracking", root, XPathConstants.NODESET);
        for(int i = 0; i < trackingsNodeList.getLength(); i++) {
            Node node = trackingsNodeList.item(i);
            // A tracking element that throws ImpressionParseException is skipped, so one bad entry
            // does not stop the creative from parsing.
            try {
                trackings.add(new Tracking(node, xpath));
            } catch (Impression.ImpressionParseException ignore) {}
        }
    }

    @NonNull
    public List<Tracking> getTrackingEvents(Tracking.Event event) {
        ArrayList<Tracking> events = new ArrayList<>();

        for(Tracking tracking : trackings) {
            // equals is called on the argument, so passing a null event throws a
            // NullPointerException.
            if(event.equals(tracking.event)) {
                events.add(tracking);
            }
        }

        return events;
    }

    private static Pattern durationPattern = null;
    public static int parseDuration(String durationString) {
        // The compiled pattern is built on first use and then shared by all later calls.
        if(durationPattern == null) {
            durationPattern = Pattern.compile("^(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d{3}))?$");
        }
        Matcher m = durationPattern.matcher(durationString);

        int duration = 0;

        if (m.find()) {
            int h = Integer.parseInt(m.group(1),10);
            int min = Integer.parseInt(m.group(2),10);
            int s = Integer.parseInt(m.group(3),10);
            int ms = StringUtils.isNotEmpty(m.group(4))? Integer.parseInt(m.group(4), 10) : 0;

            // For example, "01:02:03.250" gives 3600000 + 120000 + 3000 + 250 = 3723250. A string
            // such as "1:02:03" does not match the pattern and yields 0.
            duration = h*60*60*1000 + min*60*1000 + s*1000 + ms;
        } else {
            // Failed to parse duration format
        }

        return duration;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if(obj instanceof Creative) {
            Creative creative = (Creative) obj;
            // Creatives are equal only when their ids match. A creative with no id attribute has
            // an empty id, so two such creatives compare equal.
            result = this.id.equals(creative.id);
        }

        return result;
    }
}
