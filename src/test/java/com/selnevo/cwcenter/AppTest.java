package com.selnevo.cwcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.selnevo.cwcenter.activities.MainActivity;
import com.selnevo.cwcenter.stubs.MobileApiServer;

import java.time.Duration;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** What the tests share: the app's preferences, a network, the site's stand-in and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MobileApiServer site;
    /** The MainActivity that startApp launched. */
    protected MainActivity main;

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences prefs() {
        // Tests read what the app stored and write what it reads through this file, so the name
        // must stay the one the app opens: the packageName string plus ".save".
        return app().getSharedPreferences(app().getString(R.string.packageName) + ".save", Context.MODE_PRIVATE);
    }

    protected void online() {
        network(NetworkCapabilities.TRANSPORT_WIFI);
    }

    protected void offline() {
        // With no transport added, the active network has no transport at all, and the app sees
        // itself as offline.
        network();
    }

    private void network(int... transports) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        for (int transport : transports) {
            shadowOf(capabilities).addTransportType(transport);
        }
        // Replaces the capabilities of whatever network is active, so a later online() or
        // offline() undoes the earlier one.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Starts the stand-in on its data file, or on that data changed by the caller. */
    protected void startSite(DataChange change) throws Exception {
        JSONObject data = MobileApiServer.readData("stubs/site.json");
        change.apply(data);
        site = new MobileApiServer(data);
        site.start();
        // commit writes at once, so the address is in place before any activity reads it.
        prefs().edit().putString("site", site.httpsSite()).commit();
    }

    /** Starts the app against the stand-in, as a phone would, and returns the page MainActivity opens. */
    protected Intent startApp(DataChange change) throws Exception {
        startSite(change);
        // The site and the network must be ready before MainActivity is built, because its setup
        // checks the connection and sends the first request.
        online();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return await(this::nextStarted);
    }

    protected interface DataChange {
        void apply(JSONObject data) throws Exception;
    }

    @After
    public void stopSite() {
        if (site != null) {
            site.stop();
        }
    }

    /** Runs the main looper (and its delayed posts) until the value shows up, for up to 10 s. */
    protected static <T> T await(Supplier<T> value) throws InterruptedException {
        // 200 rounds of 50 ms real sleep give about 10 s of wall time. Each round also moves the
        // looper clock 5 s, so delayed posts fire long before the loop ends.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            T found = value.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Clicks a dialog button; the dialog hands the click on through the main looper. */
    protected static void click(android.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The click handler is posted, so it runs only once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Intent nextStarted() {
        // Each call takes the started intent off the queue, and returns null when none is left.
        return shadowOf(app()).getNextStartedActivity();
    }
}
