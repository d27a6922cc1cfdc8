package com.selnevo.cwcenter.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.selnevo.cwcenter.AppTest;
import com.selnevo.cwcenter.R;
import com.selnevo.cwcenter.activities.adapters.SlideMenuAdapter;
import com.selnevo.cwcenter.activities.classes.AppMenu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Exercises DisplayUrl, the WebView screen, after a start done once per test through AppTest. The
 * start page Intent and the https home address from that start are kept in fields. Pages are
 * opened by building the activity with a url extra. Link handling is driven by calling the
 * WebView's client directly. Results are read from the URL the WebView last loaded, the next
 * Intent the application started, the latest AlertDialog and the last permission request. Position
 * answers are simulated by granting permissions in the shadow and calling
 * onRequestPermissionsResult.
 */
public class DisplayUrlTest extends AppTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private Intent startPage;
    private String home;

    /** The preferences and the start page, as MainActivity stores and opens them from the site's answer. */
    @Before
    public void startTheApp() throws Exception {
        startPage = startApp(data -> { });
        home = "https://" + site.httpsSite();
    }

    private DisplayUrl open(Intent intent) {
        DisplayUrl activity = Robolectric.buildActivity(DisplayUrl.class, intent).setup().get();
        // Lets work that DisplayUrl posts during start-up run before the caller inspects the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        nextStarted(); // the notification permission request, the last one started
        return activity;
    }

    private DisplayUrl open(String url) {
        return open(new Intent(app(), DisplayUrl.class).putExtra("url", url));
    }

    private static WebView webView(DisplayUrl activity) {
        return activity.findViewById(R.id.wvInformation);
    }

    private static String loaded(DisplayUrl activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /**
     * Returns the client's answer for the link: true means the app handled it itself, false leaves
     * the loading to the WebView.
     */
    private static boolean follow(DisplayUrl activity, String link) {
        WebView view = webView(activity);
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
    }

    private static boolean upArrow(DisplayUrl activity) {
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void clickOk() {
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Fails unless the next started Intent targets the given activity, and returns its url extra;
     * a null Intent makes the call throw.
     */
    private String startedUrl(Class<?> activity) {
        Intent started = nextStarted();
        assertEquals(activity.getName(), started.getComponent().getClassName());
        return started.getStringExtra("url");
    }

    // Page

    @Test
    public void theStartPageShowsTheSiteColoursAndTitleAndLoadsItsUrl() {
        DisplayUrl activity = open(startPage);

        ActionBar bar = activity.getSupportActionBar();
        Spanned title = (Spanned) bar.getTitle();
        assertEquals("Welcome to the site", title.toString());
        assertEquals(0xFFFFFFFF, title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        View barView = activity.findViewById(androidx.appcompat.R.id.action_bar_container);
        // The action bar container's background is read from its field mBackground through
        // ReflectionHelpers.
        assertEquals(0xFF2E7D32, ((ColorDrawable) ReflectionHelpers.getField(barView, "mBackground")).getColor());
        assertEquals(startPage.getStringExtra("url"), loaded(activity));
        assertFalse(upArrow(activity));
        // Opening the start page also asks for the notification permission, which is why open
        // consumes one started Intent.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Back on the start page finishes the activity instead of starting MainActivity again.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void otherPagesHaveAnUpArrowAndGoBackToTheStartAndHeader1HidesTheBar() {
        DisplayUrl activity = open(home + "/mobile-page/tickets");
        assertTrue(upArrow(activity));
        assertTrue(activity.getSupportActionBar().isShowing());
        // On any other page, back keeps the activity open and starts MainActivity instead.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        startedUrl(MainActivity.class);

        // A path ending in Header/1 hides the action bar completely.
        assertFalse(open(home + "/mobile-page/tickets/Header/1").getSupportActionBar().isShowing());
    }

    @Test
    public void anEmptyUrlGoesBackToTheStart() {
        open("");
        startedUrl(MainActivity.class);
    }

    @Test
    public void offlineAsksForInternetAndOkGoesBackToTheStart() {
        // Offline before the open: nothing is loaded, and OK on the dialog leads back to
        // MainActivity.
        offline();
        DisplayUrl activity = open(startPage);
        assertNull(loaded(activity));
        assertEquals(app().getString(R.string.internetAccessRequired),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickOk();
        startedUrl(MainActivity.class);
    }

    // Side menu

    @Test
    public void theSideMenuLeavesOutDisabledItemsOpensClosesAndFollowsItsItems() {
        DisplayUrl activity = open(startPage);
        ShadowActivity shadow = shadowOf(activity);
        ListView list = activity.findViewById(R.id.slideMenuList);
        View menu = activity.findViewById(R.id.slideMenuLayout);
        List<String> names = new ArrayList<>();
        // The adapter is expected to hold exactly these three names, in this order.
        for (AppMenu item : ((SlideMenuAdapter) list.getAdapter()).getItemList()) {
            names.add(item.getDisplayName());
        }
        assertEquals(List.of("Start", "Tickets", "Change site"), names);
        assertEquals(View.GONE, menu.getVisibility());

        // The same menu button opens and closes the panel, and while the panel is open the title
        // reads the menu string.
        shadow.clickMenuItem(R.id.slideMenuButton);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(app().getString(R.string.menu), activity.getTitle().toString());
        shadow.clickMenuItem(R.id.slideMenuButton);
        assertEquals(View.GONE, menu.getVisibility());

        shadow.clickMenuItem(R.id.slideMenuButton);
        // A click on the shaded view beside the open menu closes it as well.
        activity.findViewById(R.id.gradientViewWhenSideMenu).performClick();
        assertEquals(View.GONE, menu.getVisibility());

        // Position 1 loads its URL in this same WebView, while position 2 starts ChangeSite with
        // the entry's title as an extra.
        list.performItemClick(null, 1, 1);
        assertEquals("https://sitehost.example/mobile-page/tickets", loaded(activity));
        list.performItemClick(null, 2, 2);
        Intent changeSite = nextStarted();
        assertEquals(ChangeSite.class.getName(), changeSite.getComponent().getClassName());
        assertEquals("Change site", changeSite.getStringExtra("title"));
    }

    // Messages

    @Test
    public void theMessageButtonOpensTheNotificationLogOfTheStoredNumber() {
        // With unread messages flagged but no stored number, the button starts nothing. Once a
        // number is stored, it opens the notification log path built from that number.
        prefs().edit().putBoolean("UnreadMessages", true).commit();
        DisplayUrl activity = open(startPage);
        shadowOf(activity).clickMenuItem(R.id.messageButton);
        assertNull(nextStarted());

        prefs().edit().putString("number", "46701234567").commit();
        shadowOf(activity).clickMenuItem(R.id.messageButton);
        assertEquals(home + "/mobile-page/notification-log/mobile/46701234567", startedUrl(DisplayUrl.class));
    }

    // In-app links

    @Test
    public void inAppLinksOpenTheirScreens() {
        DisplayUrl activity = open(startPage);

        // The RegisterMobile link stores the number from its path and opens the balance page with
        // Header=0 in a new DisplayUrl. The true answer keeps the WebView from loading the link.
        assertTrue(follow(activity, home + "/RegisterMobile/46701234567/Redirect/BuyBalance"));
        assertEquals("46701234567", prefs().getString("number", ""));
        assertEquals(home + "/balance/index?Header=0", startedUrl(DisplayUrl.class));

        // Login opens the activation page with the login title, and CreateAccount is checked only
        // by its title.
        follow(activity, home + "/Login/");
        Intent login = nextStarted();
        assertEquals(home + "/mobile-page/activate-account-1", login.getStringExtra("url"));
        assertEquals(app().getString(R.string.login), login.getStringExtra("title"));
        follow(activity, home + "/CreateAccount/");
        assertEquals(app().getString(R.string.create_account), nextStarted().getStringExtra("title"));

        // BackToApp starts MainActivity.
        follow(activity, home + "/BackToApp/");
        startedUrl(MainActivity.class);

        // A plain site page gets false, and the WebView ends up with it loaded.
        assertFalse(follow(activity, home + "/mobile-page/tickets"));
        assertEquals(home + "/mobile-page/tickets", loaded(activity));
    }

    @Test
    public void theActivateAccountPageGetsTheStoredToken() {
        // The token contains a colon, which appears as %3A once it is appended after apptoken.
        prefs().edit().putString("FireBaseToken", "cT3x:APA91b").commit();
        DisplayUrl activity = open(home + "/mobile-page/activate-account-1");
        assertEquals(home + "/mobile-page/activate-account-1/apptoken/cT3x%3AAPA91b", loaded(activity));
    }

    // Hand-off links

    @Test
    public void handOffLinksOpenOtherApps() {
        DisplayUrl activity = open(startPage);

        // A tel link opens the dialer with ACTION_DIAL and the same URI.
        follow(activity, "tel:+46701234567");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+46701234567", dial.getDataString());

        // A mailto link becomes ACTION_SEND with the address in EXTRA_EMAIL.
        assertTrue(follow(activity, "mailto:help@sitehost.example"));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"help@sitehost.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Other custom schemes are passed on unchanged as browsable ACTION_VIEW Intents.
        for (String app : new String[]{"swish://paymentrequest?token=abc", "bankid:///?autostarttoken=123"}) {
            follow(activity, app);
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
            assertEquals(app, view.getDataString());
        }

        // jump=true sends a link out of the app. A store link is rewritten to the market scheme
        // with only its id kept, while any other address just loses the jump parameter, so
        // ?order=7&jump=true becomes ?order=7.
        follow(activity, "https://play.google.com/store/apps/details?id=se.example.pay&jump=true");
        assertEquals("market://details?id=se.example.pay", nextStarted().getDataString());

        follow(activity, "https://shop.example/pay?order=7&jump=true");
        assertEquals("https://shop.example/pay?order=7", nextStarted().getDataString());

        // A link ending in .pdf goes to the document viewer, with the full link appended unencoded
        // after url=.
        follow(activity, home + "/receipt/55/receipt.pdf");
        assertEquals("http://docs.google.com/viewer?url=" + home + "/receipt/55/receipt.pdf", nextStarted().getDataString());

        // This intent link starts nothing; its percent-encoded browser_fallback_url is decoded and
        // loaded in the WebView instead.
        follow(activity, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;"
                + "S.browser_fallback_url=https%3A%2F%2Fshop.example%2Fscan;end");
        assertNull(nextStarted());
        assertEquals("https://shop.example/scan", loaded(activity));

        // No app installed for the link: nothing opens, and the app goes on.
        shadowOf(app()).checkActivities(true);
        // With checkActivities on, startActivity throws when no activity resolves. follow must
        // still return true, and no Intent is recorded.
        assertTrue(follow(activity, "mailto:help@sitehost.example"));
        assertTrue(follow(activity, "swish://paymentrequest?token=abc"));
        assertNull(nextStarted());
    }

    // Position pages

    private DisplayUrl askForPosition() {
        DisplayUrl activity = open(startPage);
        // The find-position link is handled in the app and asks for fine and coarse location
        // together, fine first.
        assertTrue(follow(activity, home + "/position/find-position"));
        assertArrayEquals(new String[]{FINE, COARSE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        return activity;
    }

    /**
     * Grants only the named permissions, then replays the last request. The results array always
     * reports both as granted (0), so the denied cases pass only if DisplayUrl checks which
     * permissions are actually granted.
     */
    private static void answer(DisplayUrl activity, String... granted) {
        shadowOf(activity.getApplication()).grantPermissions(granted);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void precisePositionReopensThePage() {
        DisplayUrl activity = askForPosition();
        // With both permissions granted, the same page opens again in a new DisplayUrl.
        answer(activity, FINE, COARSE);
        assertEquals(home + "/position/find-position", startedUrl(DisplayUrl.class));
    }

    @Test
    public void onlyCoarsePositionExplainsAndAsksAgainThenTellsItIsRequired() {
        DisplayUrl activity = askForPosition();
        // Coarse only, the first time: the stored explanation text is shown, and OK repeats the
        // same request. Coarse only again shows the required text instead.
        answer(activity, COARSE);
        assertEquals("Please allow your exact position to find the nearest place.", dialogMessage());
        clickOk();
        assertArrayEquals(new String[]{FINE, COARSE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        answer(activity, COARSE);
        assertEquals("The exact position is required for this page.", dialogMessage());
    }

    @Test
    public void deniedPositionShowsTheSitesText() {
        DisplayUrl activity = askForPosition();
        // No permission at all shows the denied-forever text and opens nothing.
        answer(activity);
        assertEquals("Position access is turned off for this app. Turn it on in the settings.", dialogMessage());
        assertNull(nextStarted());
    }
}
