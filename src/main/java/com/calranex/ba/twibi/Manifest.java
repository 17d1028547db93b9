/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.calranex.ba.twibi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calranex.ba.twibi.permission.C2D_MESSAGE";
    }
}
