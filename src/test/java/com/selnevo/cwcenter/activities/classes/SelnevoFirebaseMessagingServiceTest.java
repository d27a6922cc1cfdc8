/*
 * Tests SelnevoFirebaseMessagingService against the shared AppTest setup. A new token is stored in
 * the "FireBaseToken" preference and sent to the site with the stored number, and the next
 * MainActivity start gets that number back. An incoming message becomes a notification whose tap
 * opens DisplayUrl on the notification log for the stored number, or MainActivity when no number
 * is stored. A message without text posts nothing. The helpers build the service through
 * Robolectric, read every notification posted to the shadow NotificationManager and take the
 * intent saved in a notification's PendingIntent.
 */
package com.selnevo.cwcenter.activities.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.selnevo.cwcenter.AppTest;
import com.selnevo.cwcenter.activities.DisplayUrl;
import com.selnevo.cwcenter.activities.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SelnevoFirebaseMessagingServiceTest extends AppTest {

    private SelnevoFirebaseMessagingService service() {
        return Robolectric.buildService(SelnevoFirebaseMessagingService.class).create().get();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Intent tapOn(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Takes alternating keys and values, so message("title", "Hello") adds one data entry; an odd
     * count indexes past the end of the array and throws.
     */
    private static RemoteMessage message(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("x@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void aNewTokenIsStoredAndRegisteredForTheStoredNumber() throws Exception {
        startSite(data -> { });
        prefs().edit().putString("number", "46701234567").commit();

        service().onNewToken("cT3x:APA91b-Hq_z");

        assertEquals("cT3x:APA91b-Hq_z", prefs().getString("FireBaseToken", ""));
        // The colon in the token is percent-encoded as %3A in the query, and the mobile value
        // comes from the "number" preference set above.
        assertEquals("resource=updateapptoken&mobile=46701234567&token=cT3x%3AAPA91b-Hq_z", site.requests().get(0));

        // The next start sends the token, and the site answers with the number it was registered for.
        prefs().edit().remove("number").commit();
        // With the number removed just above, the value checked below can only have come from the
        // site's answer to the start request.
        online();
        Robolectric.buildActivity(MainActivity.class).setup();
        await(this::nextStarted);
        assertEquals("46701234567", prefs().getString("number", ""));
        // The flag turns true only when the site data lists unread messages for this number.
        assertTrue(prefs().getBoolean("UnreadMessages", false));
    }

    @Test
    public void aMessageBecomesANotificationThatOpensTheNotificationLog() {
        // The stored number is what ends the notification log address that the tap opens.
        prefs().edit().putString("number", "46701234567").commit();

        service().onMessageReceived(message("title", "New ticket", "message", "Your ticket is ready"));

        Notification notification = notifications().get(0);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Fetching the channel by "com.selnevo.cwcenter" also requires the service to have created
        // it; a missing channel would make getId throw.
        assertEquals(notification.getChannelId(), manager.getNotificationChannel("com.selnevo.cwcenter").getId());
        assertEquals("New ticket", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your ticket is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tapOn(notification);
        assertEquals(DisplayUrl.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://sitehost.example/mobile-page/notification-log/mobile/46701234567", tap.getStringExtra("url"));
    }

    @Test
    public void withoutANumberTheNotificationOpensTheStartAndWithoutTextThereIsNone() {
        // A title alone is not enough: with no "message" entry nothing is posted.
        service().onMessageReceived(message("title", "Hello"));
        assertTrue(notifications().isEmpty());

        service().onMessageReceived(message("title", "Hello", "message", "Welcome"));
        // With text but no stored number, the tap goes to MainActivity rather than the
        // notification log.
        assertEquals(MainActivity.class.getName(), tapOn(notifications().get(0)).getComponent().getClassName());
    }
}
