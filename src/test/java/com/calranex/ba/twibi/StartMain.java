/*
 * Starts the local server, gives the device an id, runs AsyncTasks inline and builds a fully
 * set-up Main. It then prints the tab tags, with the current tab in brackets, followed by the
 * current tab's list items. It asserts nothing; it only shows the screen, and it stops the server
 * at the end.
 */
package com.calranex.ba.twibi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.AppServer;

// The app's start here: Main built by Robolectric against the band server's stand-in, printing its screen
// (mvn -q test -Dtest=StartMain)
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void start() throws Exception {
        HttpServer server = AppServer.start(8080);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("device-1");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Drains the looper so that the first tab's fragment is attached before the tabs are read.
        shadowOf(Looper.getMainLooper()).idle();

        int current = Main.mTabHost.getCurrentTab();
        StringBuilder screen = new StringBuilder("Tabs:");
        for (int i = 0; i < Main.mTabHost.getTabWidget().getTabCount(); i++) {
            // Each tab is selected in turn so its tag can be read through getCurrentTabTag, and
            // the starting tab is restored afterwards; with Home current, the output begins "Tabs:
            // [Home]".
            Main.mTabHost.setCurrentTab(i);
            String tag = Main.mTabHost.getCurrentTabTag();
            screen.append(' ').append(i == current ? "[" + tag + "]" : tag);
        }
        Main.mTabHost.setCurrentTab(current);
        // Restoring the tab changes tabs again, so the looper is drained before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter items = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)).getListAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            screen.append("\n  ").append(items.getItem(i));
        }
        System.out.println(screen);
        server.stop(0);
    }
}
