/*
 * Robolectric tests that drive Main end to end against AppServer on port 8080. Each test starts
 * with a fresh server, a fixed device id, AsyncTasks run inline and every shared DataManager field
 * reset, so tests can't leak into one another through static state. Helpers build Main, drain the
 * main looper, click tabs and read the shown list, dialogs and tab colours. The tests cover
 * loading and caching, tab switching, playback, purchases, the back flow, push registration and
 * pushed news.
 */
package com.calranex.ba.twibi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * The news test broadcasts this action so that the message reaches GcmMessageReceiver.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private Application app;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setDeviceId("device-1");
        // Any AsyncTask runs at once on the calling thread, so work started during setup() has
        // finished by the time start() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every media source reports a duration of 1000 ms with no preparation delay, so prepare()
        // succeeds for any url in the songs list.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The DataManager fields are static and outlive each test, so they are reset here;
        // otherwise a PAID value or pending news left by one test would steer the next Main.
        DataManager.NEWS_PENDING = false;
        DataManager.PAID = 0;
        DataManager.tab_selected = 0;
        forgetContent();
        // The failure test points this property at its own content file; clearing it keeps later
        // tests from getting that file.
        System.clearProperty("appserver.data");
        // records is static and collects every request in order, and the registration and payment
        // tests compare it exactly.
        AppServer.records.clear();
        // The port must match the one that ServerUrl and the served media urls point to, as the
        // song test's data source shows.
        server = AppServer.start(8080);
    }

    @After
    public void tearDown() {
        // stop(0) closes at once, freeing port 8080 for the next test.
        server.stop(0);
    }

    private void setDeviceId(String id) {
        // Robolectric's TelephonyManager shadow supplies the id that registration and payment
        // posts send as id_device.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
    }

    private static void forgetContent() {
        // Every content string goes back to "null", the value the fragments treat as no content.
        DataManager.json_songs_string = DataManager.json_gallery_string = DataManager.json_news_string = "null";
        DataManager.json_img = DataManager.json_slider = "null";
    }

    private static Main start() {
        // setup() takes Main through create, start, postCreate, resume and visible, so whatever
        // Main does on resume has already run.
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    private static void idle() {
        // Runs everything queued on the paused main looper, such as fragment transactions and
        // dialog clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickTab(int tab) {
        // mTabHost is static, so it refers to the most recently created Main; performClick runs
        // through the real TabHost code that RealTabHost lets through.
        Main.mTabHost.getTabWidget().getChildAt(tab).performClick();
        idle();
    }

    private static ListFragment shown(Main main) {
        // Idles first so that a pending tab change has committed its fragment before the lookup.
        idle();
        return (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    private static List<String> items(Main main) {
        ListAdapter adapter = shown(main).getListAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapters hold plain title strings, so the cast holds.
            titles.add((String) adapter.getItem(i));
        }
        return titles;
    }

    private static int colour(int tab) {
        // The cast expects each tab indicator's background to be a plain colour.
        return ((ColorDrawable) Main.mTabHost.getTabWidget().getChildAt(tab).getBackground()).getColor();
    }

    private static AlertDialog dialog() {
        // Returns the latest dialog shown anywhere in the test, not only by a given Main; tests
        // that start several Mains read whichever dialog came last.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void assertPayment(Intent intent, String sku, String price, String id, String flag) {
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        // The SKU extras are expected to be the item's sku plus _g, _b and _f, so "song1" gives
        // song1_g, song1_b and song1_f.
        assertEquals(Arrays.asList(sku + "_g", sku + "_b", sku + "_f", price, id, flag), Arrays.asList(
                intent.getStringExtra("SKU_G"), intent.getStringExtra("SKU_B"), intent.getStringExtra("SKU_F"),
                intent.getStringExtra("price"), intent.getStringExtra("id_song"), intent.getStringExtra("flag")));
    }

    @Test
    public void startsWithTheSdkAndTheBlueHomeTab() {
        // Only create() is run, so these checks cover what onCreate alone leaves: the first
        // ElbeLor log must hold the VP_CLIENT id, and Home must be current and coloured #1E88E5.
        Main main = Robolectric.buildActivity(Main.class).create().get();
        assertTrue(ShadowLog.getLogsForTag("ElbeLor").get(0).msg.contains(main.getString(R.string.VP_CLIENT)));
        assertEquals("Home", Main.mTabHost.getCurrentTabTag());
        assertEquals(Color.parseColor("#1E88E5"), colour(0));
    }

    @Test
    public void loadsTheContentAndBuildsTheTabsOnce() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        // A full setup gives four tabs. The pause and resume below check that the tab chosen
        // beforehand is kept, so resuming neither rebuilds the tabs nor resets the selection.
        assertEquals(4, Main.mTabHost.getTabWidget().getTabCount());
        assertTrue(DataManager.json_songs_string.contains("Lagu Pertama"));
        assertTrue(DataManager.json_img.contains("Logo"));
        // The news string is also cached in the preferences named by UniquePreferenceName, and the
        // failure test relies on that cache for offline content.
        assertTrue(app.getSharedPreferences(app.getString(R.string.UniquePreferenceName), 0)
                .getString("json_news_string", "").contains("Album baru segera rilis"));
        clickTab(2);
        controller.pause().resume();
        idle();
        assertEquals(2, Main.mTabHost.getCurrentTab());
    }

    @Test
    public void loadFailuresAlertAndShowTheCachedContent() throws Exception {
        // With the server stopped and nothing cached, Main alerts ServerNotFound but still builds
        // its four tabs, with an empty home list.
        server.stop(0);
        Main main = start();
        assertEquals(app.getString(R.string.ServerNotFound), text(dialog(), android.R.id.message));
        assertEquals(4, Main.mTabHost.getTabWidget().getTabCount());
        assertEquals(0, items(main).size());

        server = AppServer.start(8080);
        // One run against the live server fills the cache. Then the content is forgotten and the
        // device id set to null, and the load ends in ServerError while the home list comes from
        // the cache.
        start();
        forgetContent();
        setDeviceId(null);
        main = start();
        assertEquals(app.getString(R.string.ServerError), text(dialog(), android.R.id.message));
        assertEquals(Arrays.asList("Selamat datang", "Jadwal konser"), items(main));

        File lacking = File.createTempFile("content", ".json");
        lacking.deleteOnExit();
        // A JSON object whose arrays are all empty counts as corrupted data, and again the cached
        // home items are shown.
        Files.write(lacking.toPath(), "{\"songs\":[],\"images\":[],\"news\":[],\"homepic\":[]}".getBytes("UTF-8"));
        System.setProperty("appserver.data", lacking.getPath());
        setDeviceId("device-1");
        forgetContent();
        main = start();
        assertEquals(app.getString(R.string.CorruptedData), text(dialog(), android.R.id.message));
        assertEquals(Arrays.asList("Selamat datang", "Jadwal konser"), items(main));
    }

    @Test
    public void tabsSwitchTrackAndColour() {
        Main main = start();
        String[] pages = {"Home Page", "Profile Page", "Schedule Page", "News Page"};
        Class<?>[] fragments = {MainFragment.class, ProfleFragment.class, ScheduleFragment.class, NewsNewFragmnet.class};
        // Tabs are clicked from last to first so that every click moves away from the previous
        // tab. Each click must set tab_selected, show its fragment class, log its page name
        // through ElbeLor and colour only that tab blue.
        for (int tab = 3; tab >= 0; tab--) {
            clickTab(tab);
            assertEquals(tab, DataManager.tab_selected);
            assertEquals(fragments[tab], shown(main).getClass());
            assertTrue(ShadowLog.getLogsForTag("ElbeLor").toString().contains("\"" + pages[tab] + "\""));
            for (int other = 0; other < 4; other++) {
                assertEquals(other == tab ? Color.parseColor("#1E88E5") : Color.WHITE, colour(other));
            }
        }

        clickTab(1);
        // After a song plays, leaving the music tab must release the player, leaving it in the END
        // state, and clear prepared.
        shown(main).getListView().performItemClick(null, 0, 0);
        MediaPlayer song = Main.mp;
        assertTrue(song.isPlaying());
        clickTab(2);
        assertFalse(Main.prepared);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(song).getState());
    }

    @Test
    public void tabsListTheirItemsPlayAndBuy() {
        Main main = start();
        assertEquals(Arrays.asList("Selamat datang", "Jadwal konser"), items(main));

        clickTab(1);
        assertEquals(Arrays.asList("Lagu Pertama", "Lagu Kedua"), items(main));
        ListView songs = shown(main).getListView();
        // Position 1 plays the second song, and the player must hold that song's url as its
        // source.
        songs.performItemClick(null, 1, 1);
        assertTrue(Main.prepared);
        assertTrue(Main.mp.isPlaying());
        assertEquals(DataSource.toDataSource("http://localhost:8080/media/lagu2.mp3"), shadowOf(Main.mp).getDataSource());
        // The long-click listener is called directly: a long press on song 0 opens payment with
        // its sku, price 5000 and id 1.
        songs.getOnItemLongClickListener().onItemLongClick(songs, null, 0, 0);
        assertPayment(shadowOf(main).getNextStartedActivity(), "song1", "5000", "1", "music");

        clickTab(2);
        assertEquals(Arrays.asList("Konser Jakarta", "Di Studio"), items(main));
        // On the gallery tab, a plain tap on item 1 is enough to start payment.
        shown(main).getListView().performItemClick(null, 1, 1);
        assertPayment(shadowOf(main).getNextStartedActivity(), "img12", "2000", "12", "gallery");

        clickTab(3);
        assertEquals(Arrays.asList("Album baru segera rilis", "Tur kota-kota Jawa"), items(main));
    }

    @Test
    public void backReturnsHomeThenAsksToLeave() {
        Main main = start();
        clickTab(3);
        // Back from any other tab first returns to Home; only back on Home asks to leave, where
        // the negative button keeps the activity and the positive button finishes it.
        main.onBackPressed();
        assertEquals(0, DataManager.tab_selected);
        assertEquals(0, Main.mTabHost.getCurrentTab());

        main.onBackPressed();
        assertEquals("KELUAR APP", text(dialog(), android.support.v7.appcompat.R.id.alertTitle));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstLoadRegistersForPushOnce() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the first start neither registers nor leaves a dialog showing.
        // Once online, the next start registers exactly once, and a third start posts nothing
        // more.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        assertEquals(0, AppServer.records.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        start();
        List<String> registered = Arrays.asList(
                "register_gcmid.php {id_device=device-1, regid=com.calranex.ba.twibi:YOUR_GCM_PROJECT_NUMBER}");
        assertEquals(registered, AppServer.records);
        start();
        assertEquals(registered, AppServer.records);
    }

    @Test
    public void pushedNewsIsShownOnResume() {
        // The first launch is marked done beforehand, so the start below runs as a later launch.
        new SessionManager(app).setFirstLaunchDone(true);
        app.sendBroadcast(new Intent(RECEIVE).putExtra("title", "Konser").putExtra("message", "Sabtu ini")
                .putExtra("url", "http://localhost:8080/news/21"));
        idle();
        Main main = start();
        assertEquals("Konser", text(dialog(), android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("Sabtu ini", text(dialog(), android.R.id.message));
        // The news dialog's negative button opens the url through a view intent; a message without
        // a url hides that button.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost:8080/news/21", browser.getDataString());

        app.sendBroadcast(new Intent(RECEIVE).putExtra("title", "Info").putExtra("message", "Tanpa tautan"));
        idle();
        start();
        assertEquals("Tanpa tautan", text(dialog(), android.R.id.message));
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    private PaymentActivity pay(String flag) {
        // Builds PaymentActivity directly with the same extras that MainFragment.buy would send.
        Intent intent = new Intent(app, PaymentActivity.class).putExtra("SKU_G", "s_g").putExtra("SKU_B", "s_b")
                .putExtra("SKU_F", "s_f").putExtra("price", "5000").putExtra("id_song", "1").putExtra("flag", flag);
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    @Test
    public void paymentRecordsTheSkuAndMainOpensThePaidTab() {
        PaymentActivity payment = pay("music");
        int[] buttons = {R.id.IBBoltplay, R.id.IBFortumo, R.id.IBGoolePlay};
        String[] skus = {"s_b", "s_f", "s_g"};
        for (int i = 0; i < 3; i++) {
            // The three buttons map to the _b, _f and _g SKUs in this order, and each click posts
            // one insert_trx.php record.
            payment.findViewById(buttons[i]).performClick();
            idle();
            assertEquals("insert_trx.php {id_device=device-1, sku=" + skus[i] + ", price=5000, id_song=1, flag=music}",
                    AppServer.records.get(i));
        }
        assertEquals("Pembayaran Berhasil", ShadowToast.getTextOfLatestToast());
        assertTrue(payment.isFinishing());
        // A paid song sets PAID to 1 and the next Main opens tab 1; a paid picture sets PAID to 2
        // and the next Main opens tab 2.
        assertEquals(1, DataManager.PAID);
        start();
        assertEquals(1, Main.mTabHost.getCurrentTab());

        pay("gallery").findViewById(R.id.IBGoolePlay).performClick();
        idle();
        assertEquals(2, DataManager.PAID);
        start();
        assertEquals(2, Main.mTabHost.getCurrentTab());
    }
}
