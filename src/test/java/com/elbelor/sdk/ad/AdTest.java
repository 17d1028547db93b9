/*
 * Tests ad display options and VAST creative parsing without Android. Display options are built
 * through a Builder, and each dimension counts as forced only if its setter was called. Creatives
 * are built one per <Creative> node found by XPath, sharing the XPath object. The test document
 * packs edge cases into three creatives: an unknown tracking event, a blank tracking URL, an
 * attribute spelled AdID, and a missing or non-numeric sequence.
 */
package com.elbelor.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elbelor.sdk.ad.vast.Creative;
import com.elbelor.sdk.ad.vast.Tracking;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AdTest {

    @Test
    public void displayOptionsForceOnlyWhatIsSet() {
        AdDisplayOptions width = new AdDisplayOptions.Builder().width(320).build();
        assertTrue(width.isWidthForced());
        assertEquals(320, width.getWidth());
        assertFalse(width.isHeightForced());

        AdDisplayOptions both = new AdDisplayOptions.Builder().width(320).height(50).build();
        assertTrue(both.isWidthForced() && both.isHeightForced());
        assertEquals(50, both.getHeight());

        // A Builder with no setters called forces neither dimension.
        AdDisplayOptions none = new AdDisplayOptions.Builder().build();
        assertFalse(none.isWidthForced() || none.isHeightForced());
    }

    @Test
    public void creativesReadOnlyTheirOwnElements() throws Exception {
        String vast = "<VAST><Ad><InLine><Creatives>"
                + "<Creative id='c1' adId='a1' sequence='2'><Linear><AdParameters>p1</AdParameters><TrackingEvents>"
                + "<Tracking event='start'>http://localhost/c1/start</Tracking><Tracking event='bogus'>http://localhost/x</Tracking>"
                + "<Tracking event='complete'> </Tracking></TrackingEvents></Linear></Creative>"
                + "<Creative id='c2' AdID='a2'><Linear><AdParameters>p2</AdParameters><TrackingEvents>"
                + "<Tracking event='start'>http://localhost/c2/start</Tracking></TrackingEvents></Linear></Creative>"
                + "<Creative id='c3' sequence='x'><UniversalAdId>u3</UniversalAdId></Creative>"
                + "</Creatives></InLine></Ad></VAST>";
        XPath xpath = XPathFactory.newInstance().newXPath();
        NodeList nodes = (NodeList) xpath.evaluate("//Creative", DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(vast))), XPathConstants.NODESET);
        // Each Creative reads only below its own node, so c2's start URL must not leak into c1 or
        // the reverse.
        Creative c1 = new Creative(nodes.item(0), xpath);
        Creative c2 = new Creative(nodes.item(1), xpath);
        Creative c3 = new Creative(nodes.item(2), xpath);

        // adId comes from the adId attribute, or the AdID spelling (c2), or else the UniversalAdId
        // text (c3).
        assertEquals("a1 a2 u3", c1.adId + " " + c2.adId + " " + c3.adId);
        // A missing sequence (c2) or a non-numeric one (c3, "x") both give 0.
        assertEquals("2 0 0", c1.sequence + " " + c2.sequence + " " + c3.sequence);
        assertEquals("p1 p2", c1.adParameters + " " + c2.adParameters);
        // Of c1's three Tracking elements only "start" survives: the unknown "bogus" event and the
        // blank "complete" URL are both dropped.
        assertEquals(1, c1.trackings.size());
        assertEquals(1, c1.getTrackingEvents(Tracking.Event.start).size());
        assertEquals("http://localhost/c2/start", c2.getTrackingEvents(Tracking.Event.start).get(0).url);
        assertEquals(0, c1.getTrackingEvents(Tracking.Event.complete).size());

        // 1 h = 3600000 ms, 2 min = 120000, 3 s = 3000, plus 500 ms, giving 3723500.
        assertEquals(3723500, Creative.parseDuration("01:02:03.500"));
        // A value not in the HH:MM:SS.mmm form, here with a one-digit hour and no fraction, yields
        // 0.
        assertEquals(0, Creative.parseDuration("1:02:03"));
        // Equality is by content, so two Creatives parsed from the same node compare equal.
        assertEquals(c1, new Creative(nodes.item(0), xpath));
        assertNotEquals(c1, c2);
    }
}
