/*
 * The query is split on &, then each pair at its first =, and both sides are decoded. For example,
 * "a=1&b=x%3Dy&c" gives a→1, b→x=y and c→"". A later duplicate key replaces an earlier one.
 */
package com.elbelor.sdk.ui.view;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/** The URL-decoded parameters of a raw query string (none for null). */
public class QueryParamMap extends HashMap<String, String> {

    public QueryParamMap(String rawQuery) {
        if (rawQuery == null) {
            return;
        }
        // An empty query still yields one empty pair, so "" becomes a map from "" to "".
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                put(decode(pair), "");
            } else {
                put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value as a float; 0 when it is missing or not a number. */
    public float getFloat(String key) {
        try {
            // get returns null for a missing key, and parseFloat(null) throws
            // NullPointerException, which is why that exception is caught as well.
            return Float.parseFloat(get(key));
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }
}
