/*
 * Reads one VAST Tracking node through XPath into its url and event, and throws
 * ImpressionParseException when either can't be used, so a constructed Tracking always has both.
 */
package com.elbelor.sdk.ad.vast;

import com.elbelor.sdk.ad.Impression;
import com.elbelor.sdk.util.StringUtils;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

/** A VAST {@code <Tracking event="...">url</Tracking>} element. */
public class Tracking {
    /** The VAST tracking event names. */
    public enum Event {
        creativeView, start, firstQuartile, midpoint, thirdQuartile, complete, mute, unmute, pause, rewind,
        resume, fullscreen, exitFullscreen, expand, collapse, acceptInvitation, acceptInvitationLinear,
        closeLinear, close, skip, progress
    }

    public Event event;
    public String url;

    public Tracking(Node node, XPath xpath) throws XPathExpressionException, Impression.ImpressionParseException {
        // normalize-space trims the text and collapses inner whitespace, so an indented url split
        // over several lines comes out as one string, and an element holding only blanks comes out
        // empty.
        url = xpath.evaluate("normalize-space(.)", node);
        if (!StringUtils.isNotEmpty(url)) {
            throw new Impression.ImpressionParseException("Tracking without a url");
        }
        String name = xpath.evaluate("@event", node);
        try {
            // valueOf is case-sensitive: "firstQuartile" parses, but "FirstQuartile" is rejected,
            // and so is a missing attribute, which XPath reads as "".
            event = Event.valueOf(name);
        } catch (IllegalArgumentException e) {
            throw new Impression.ImpressionParseException("Unknown tracking event: " + name);
        }
    }
}
