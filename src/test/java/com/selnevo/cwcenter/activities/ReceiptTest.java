package com.selnevo.cwcenter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.selnevo.cwcenter.AppTest;
import com.selnevo.cwcenter.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Checks Receipt, which checks a payment with the site for the stored number and order and shows
 * the outcome in a dialog. Each test starts the server and goes online. It then stores the number,
 * TicketOrderID and the order time (now minus a given age in milliseconds) before building
 * Receipt. The recorded requests count the checks, the latest AlertDialog gives the outcome, and
 * the list of shown dialogs exposes the progress dialog.
 */
public class ReceiptTest extends AppTest {

    @Before
    public void theSite() throws Exception {
        startSite(data -> { });
        online();
    }

    /** Receipt as the payment app's return starts it, for the stored number and order; its result dialog. */
    private AlertDialog receipt(String number, String order, long orderAge) throws InterruptedException {
        startReceipt(number, order, orderAge);
        // await keeps idling the looper until an AlertDialog exists, and gives null after about 10
        // s if none appears.
        return await(ShadowAlertDialog::getLatestAlertDialog);
    }

    private void startReceipt(String number, String order, long orderAge) {
        prefs().edit().putString("number", number).putString("TicketOrderID", order)
                .putString("TicketOrderIDDate", String.valueOf(System.currentTimeMillis() - orderAge)).commit();
        Robolectric.buildActivity(Receipt.class).setup();
    }

    private static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    @Test
    public void aPendingTopUpIsPolledUntilConfirmedThenShowsTheNewBalance() throws Exception {
        AlertDialog result = receipt("46701234567", "1001", 0);

        // Three checks go out before the confirmed answer arrives, each carrying the number and
        // the order id.
        assertEquals(3, site.requests().size());
        assertTrue(site.requests().get(0).startsWith("resource=checkmobilepayment&mobile=46701234567&"));
        assertTrue(site.requests().get(0).endsWith("&ticketorderid=1001"));
        assertEquals("Your balance at City Parking has increased by 100 SEK, and is now 250 SEK.", message(result));
        // Exactly one dialog that is not an AlertDialog, the progress one, was shown, and it is
        // closed by the time the result appears.
        long progressDialogs = ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof AlertDialog)).count();
        assertEquals(1, progressDialogs);
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

        // OK on the result starts MainActivity.
        click(result, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aCheckThatGetsNoAnswerClosesTheProgressAndStartsTheAppAgain() throws Exception {
        // The server is stopped up front and site is cleared so the teardown does not stop it
        // again. The progress dialog must still close.
        site.stop();
        site = null;
        startReceipt("46701234567", "1001", 0);
        assertEquals(MainActivity.class.getName(), await(this::nextStarted).getComponent().getClassName());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
    }

    @Test
    public void aFirstTopUpShowsTheShortForm() throws Exception {
        // For a first top-up the message has no increase part, only the new balance.
        assertEquals("Your balance at City Parking is now 200 SEK.", message(receipt("46709876543", "1002", 0)));
    }

    @Test
    public void aTicketPurchaseShowsTheSitesTitleAndMessage() throws Exception {
        AlertDialog result = receipt("46701234567", "1003", 0);
        assertEquals("Ticket bought", title(result));
        assertEquals("Your day ticket is valid until midnight.", message(result));
    }

    @Test
    public void anUnknownOrderIsAnUnsuccessfulPurchaseWithTheSitesError() throws Exception {
        // The error text comes from the site's answer, while the title is the app's own
        // unsuccessfulPurchase string.
        AlertDialog result = receipt("46701234567", "9999", 0);
        assertEquals(app().getString(R.string.unsuccessfulPurchase), title(result));
        assertEquals("No order 9999 for 46701234567", message(result));
    }

    @Test
    public void pollingStopsAfterFiveRequests() throws Exception {
        AlertDialog result = receipt("46701234567", "1004", 0);
        // Order 1004 never confirms. Idling 60 s runs every delayed retry, the sleep lets the last
        // request reach the server, and the count stays at five.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Thread.sleep(500);
        assertEquals(5, site.requests().size());
        assertEquals(app().getString(R.string.unsuccessfulPurchase), title(result));
    }

    @Test
    public void withoutANumberOrARecentOrderTheAppStartsAgainWithoutAsking() throws Exception {
        // An empty number, and an order 6 × 60 × 1000 = 360000 ms old, each skip the check: there
        // is no dialog and no request, and MainActivity starts. The age limit therefore lies
        // between zero and six minutes.
        assertNull(receipt("", "1001", 0));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(receipt("46701234567", "1001", 6 * 60 * 1000));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(site.requests().isEmpty());
    }

    @Test
    public void offlineTellsThatInternetIsRequired() throws Exception {
        // Offline, no request is sent and the dialog carries the internet-required-for-task title.
        offline();
        AlertDialog dialog = receipt("46701234567", "1001", 0);
        assertEquals(app().getString(R.string.internetAccessRequiredForTask), title(dialog));
        assertTrue(site.requests().isEmpty());
    }
}
