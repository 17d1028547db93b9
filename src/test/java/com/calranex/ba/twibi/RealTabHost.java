/*
 * The empty @Implements bodies shadow no methods, so every TabHost and TabSpec call falls through
 * to the framework's own code, which the tests' tab clicks depend on.
 */
package com.calranex.ba.twibi;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

// Lets TabHost and TabSpec run their real code, as on a device (Robolectric's own shadow keeps tabs to itself)
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}
}
