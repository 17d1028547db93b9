package com.elbelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ElbeLorTest {

    /**
     * Relies on every tracked event being logged as one JSON message under the "ElbeLor" tag; with
     * no such log, get(-1) throws IndexOutOfBoundsException.
     */
    private static JSONObject lastEvent() throws Exception {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ElbeLor");
        return new JSONObject(logs.get(logs.size() - 1).msg);
    }

    @Test
    public void tracksEventsWithTheUserInfo() throws Exception {
        ElbeLor.init(RuntimeEnvironment.getApplication(), "client-1", "secret-1");
        ElbeLor.setUserId("user-7");
        ElbeLor.setUserLevel(3);

        // The id and level set statically above are expected inside the userInfo object of every
        // event sent afterwards.
        ElbeLor.getInstance().trackEvent("Home Page");
        assertEquals("Home Page", lastEvent().getString("eventName"));
        assertEquals("user-7", lastEvent().getJSONObject("userInfo").getString("userId"));
        assertEquals(3, lastEvent().getJSONObject("userInfo").getInt("level"));

        // 2f comes back through getDouble and string concatenation as "2.0", which is what the
        // joined string expects.
        ElbeLor.getInstance().trackEvent("music", "play", "lagu1", 2f);
        assertEquals("music play lagu1 2.0", lastEvent().getString("eventCategory") + " " + lastEvent().getString("eventName")
                + " " + lastEvent().getString("eventLabel") + " " + lastEvent().getDouble("eventValue"));

        ElbeLor.getInstance().trackPurchaseEvent("shop", "buy", "lagu1", 5000f, "IDR", "order-1", "song1", null, null);
        assertEquals("5000.0 IDR order-1 song1", lastEvent().getDouble("revenueAmount") + " " + lastEvent().getString("currency")
                + " " + lastEvent().getString("orderId") + " " + lastEvent().getString("productId"));

        // A campaign goes through getCore() rather than the facade, and the event still carries
        // the clientId given to init.
        ElbeLor.getInstance().getCore().trackCampaign("spring");
        assertEquals("spring", lastEvent().getString("campaign"));
        assertEquals("client-1", lastEvent().getString("clientId"));
    }

    @Test
    public void bridgeHandlesTheWebViewsCommands() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        WebView webView = new WebView(activity);
        HybridBridge bridge = new HybridBridge(activity, webView);
        ElbeLor.init(activity, "client-1", "secret-1");

        // The value is percent-encoded, so "user%209" must reach the user info as "user 9", as
        // checked further down.
        assertTrue(bridge.shouldOverrideUrlLoading("vpbridge://requestToSetUserInfo?key=userId&val=user%209"));
        bridge.shouldOverrideUrlLoading("vpbridge://requestToSetUserInfo?key=level&val=12");
        // A non-numeric level must not overwrite the 12 set just before; the JSON below still
        // expects 12.
        bridge.shouldOverrideUrlLoading("vpbridge://requestToSetUserInfo?key=level&val=high");
        bridge.shouldOverrideUrlLoading("vpbridge://requestToInit");
        // requestToInit answers by loading a javascript: URL into the WebView; the Robolectric
        // shadow keeps the last one so the test can read it.
        String js = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:window.VP._initDoneFromBridge(";
        assertTrue(js.startsWith(prefix));
        // Dropping the prefix and the final ")" leaves the JSON argument passed to
        // _initDoneFromBridge.
        JSONObject user = new JSONObject(js.substring(prefix.length(), js.length() - 1)).getJSONObject("userInfo");
        assertEquals("user 9", user.getString("userId"));
        assertEquals(12, user.getInt("level"));

        // The whole event is one query string encoded into p, so its own "&" signs don't split the
        // outer URL.
        bridge.shouldOverrideUrlLoading("vpbridge://requestToTrack?p="
                + URLEncoder.encode("eventCategory=music&eventName=play&eventValue=abc", "UTF-8"));
        assertEquals("play", lastEvent().getString("eventName"));
        // "abc" can't be read as a number, so eventValue is expected as 0.
        assertEquals(0, lastEvent().getDouble("eventValue"), 0);
        bridge.shouldOverrideUrlLoading("vpbridge://requestToTrack?p="
                + URLEncoder.encode("eventName=buy&revenueAmount=5000&currency=IDR", "UTF-8"));
        assertEquals(5000, lastEvent().getDouble("revenueAmount"), 0);
        bridge.shouldOverrideUrlLoading("vpbridge://requestToTrackAsk?ask=spring");
        assertEquals("spring", lastEvent().getString("campaign"));

        // A URL without the vpbridge scheme isn't handled, so false lets the WebView load it
        // itself.
        assertFalse(bridge.shouldOverrideUrlLoading("http://localhost:8080/news/21"));
        // The space makes URI parsing fail, so the bridge returns false and logs the
        // URISyntaxException under "VPExceptionHandler"; get(0) assumes that is the first log
        // under that tag.
        assertFalse(bridge.shouldOverrideUrlLoading("vpbridge://bad url"));
        assertTrue(ShadowLog.getLogsForTag("VPExceptionHandler").get(0).throwable instanceof URISyntaxException);
    }
}
