package com.selnevo.cwcenter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.selnevo.cwcenter.AppTest;
import com.selnevo.cwcenter.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Checks MainActivity's start. It asks the site for start information, stores settings and texts
 * from the answer in the preferences, and starts DisplayUrl on the start page. Each test changes
 * one input: unchanged site data, data with settings removed, no network, or a server stopped
 * before it can answer. The tests then read the preferences, the site's recorded requests and the
 * next started Intent.
 */
public class MainActivityTest extends AppTest {

    @Test
    public void startStoresWhatTheSiteSentAndOpensTheStartPage() throws Exception {
        Intent page = startApp(data -> { });

        assertEquals(DisplayUrl.class.getName(), page.getComponent().getClassName());
        // The start URL is the site host followed by Header/0, the phone name form-encoded (a
        // space becomes +), the app version and an empty apptoken, since no token is stored.
        assertEquals("https://" + site.httpsSite() + "/app-menu/start/Header/0/phone/Android+15/appversion/7.5.0/apptoken/",
                page.getStringExtra("url"));
        assertEquals("Welcome to the site", page.getStringExtra("title"));
        // Only the start of the first request's query is fixed; whatever follows language=en is
        // not checked.
        assertTrue(site.requests().get(0).startsWith("resource=startinformation&appversion=7.5.0&extras=true&phone=Android+15&language=en"));
        assertEquals("#2E7D32", prefs().getString("AppTopBarColor", ""));
        assertEquals("#F57C00", prefs().getString("AppSpecialButtonColor", ""));
        assertEquals("1", prefs().getString("RequiresGpsPermission", ""));
        assertTrue(prefs().getString("SideMenu", "").contains("changesite"));
        assertEquals("Please allow your exact position to find the nearest place.", prefs().getString("MustAllowExactPosition", ""));
        assertEquals("The exact position is required for this page.", prefs().getString("RequiredPermissionDenied", ""));
        assertTrue(prefs().getString("PositionDeniedForever", "").startsWith("Position access is turned off"));
        // UnreadMessages is read with a default of true, so the assertion shows false was actually
        // written. No number is stored by the start.
        assertFalse(prefs().getBoolean("UnreadMessages", true));
        assertFalse(prefs().contains("number"));
        // Back from the start page leaves the app instead of starting it again.
        assertTrue(main.isFinishing());
    }

    @Test
    public void anAnswerWithoutRequiresGpsPermissionStillOpensTheStartPage() throws Exception {
        // Removing both keys shows the defaults: the title falls back to app_name and
        // RequiresGpsPermission is stored as an empty string, while the other settings are still
        // saved.
        Intent page = startApp(data -> {
            data.getJSONObject("settings").remove("RequiresGpsPermission");
            data.getJSONObject("settings").remove("StartPageHeading");
        });

        assertEquals(app().getString(R.string.app_name), page.getStringExtra("title"));
        assertEquals("", prefs().getString("RequiresGpsPermission", null));
        assertEquals("#2E7D32", prefs().getString("AppTopBarColor", ""));
    }

    @Test
    public void offlineAsksForInternetAndOkCloses() {
        offline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.applicationRequiresInternet), shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // OK on the no-internet dialog finishes MainActivity without starting anything.
        assertTrue(activity.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void aSiteThatDoesNotAnswerStoresNothingAndOpensNothing() throws Exception {
        startSite(data -> { });
        // The address is saved before the server stops, so the request goes to a closed port. The
        // one-second sleep and the idle let the failed request and anything it posts finish before
        // the checks.
        site.stop();
        online();

        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(nextStarted());
        assertFalse(prefs().contains("StartPageHeading"));
        // site is cleared because the server is already stopped, so stopSite after the test does
        // not stop it a second time.
        site = null;
    }
}
