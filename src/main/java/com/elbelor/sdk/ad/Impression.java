/*
 * Serves only to carry the parse exception that Tracking throws; the outer class has no members of
 * its own.
 */
package com.elbelor.sdk.ad;

public class Impression {

    /** Thrown when an ad's tracking or impression element can't be read. */
    public static class ImpressionParseException extends Exception {
        public ImpressionParseException(String message) {
            super(message);
        }
    }
}
