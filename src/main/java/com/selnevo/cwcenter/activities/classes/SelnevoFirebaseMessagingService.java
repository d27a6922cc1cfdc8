/*
 * Turns Firebase data messages into a local notification and reports refreshed Firebase tokens to
 * the app's server. Both paths read the same private preferences file, whose name is the
 * packageName string plus ".save". In it, a non-empty "number" marks a logged-in user, and "site"
 * overrides the default host from siteUrl. onMessageReceived converts the data map to JSON and
 * passes it to sendPushNotification, which chooses the activity that the notification opens.
 * onNewToken saves the token under "FireBaseToken" and sends it, together with the number, as a
 * GET request, then logs the response.
 */
package com.selnevo.cwcenter.activities.classes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selnevo.cwcenter.R;
import com.selnevo.cwcenter.activities.DisplayUrl;
import com.selnevo.cwcenter.activities.MainActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class SelnevoFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "on message received");

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Map<String,String> notifData = remoteMessage.getData();
            // Any failure while building the notification is only logged, so a bad message
            // produces no notification.
            try {
                sendPushNotification(new JSONObject(notifData));
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }

        }
    }

        private void sendPushNotification(JSONObject json) {
            Log.d(TAG, "Notification JSON " + json.toString());
            try {

                // getString throws when "title" or "message" is missing; the catch below then
                // handles it, and no notification is shown.
                String title = json.getString("title");
                String message = json.getString("message");

                SelnevoNotificationManager notificationManager = new SelnevoNotificationManager(getApplicationContext());
                SharedPreferences localData = getSharedPreferences(getString(R.string.packageName) + ".save", Context.MODE_PRIVATE);
                String loggedin = localData.getString("number", "");
                String site = localData.getString("site", "");
                if(site.length() <= 0) {
                    site = getResources().getString(R.string.siteUrl);
                }
                Intent intent;
                // With a stored number, the notification opens that user's notification log page
                // on the site in DisplayUrl; with no number, it opens MainActivity.
                if(loggedin.length() > 0) {
                    intent = new Intent(this.getApplicationContext(), DisplayUrl.class);
                    intent.putExtra("url", "https://" + site + "/mobile-page/notification-log/mobile/" + loggedin);
                } else {
                    intent = new Intent(this.getApplicationContext(), MainActivity.class);
                }
                notificationManager.showNotification(title, message, intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }



    @Override
    public void onDeletedMessages() {
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d("FireBase", "Refreshed token: " + token);

        // Store the token locally and send it to the app server.
        SharedPreferences localData = getSharedPreferences(getString(R.string.packageName) + ".save", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = localData.edit();
        editor.putString("FireBaseToken", token);
        editor.apply();
        String number = localData.getString("number", "");

        String url;
        String site = localData.getString("site", "");
        if(site.length() > 0) {
            url = "https://" + site;
        } else {
            url = "https://" + getResources().getString(R.string.siteUrl);
        }

        try {
            // The mobile number is appended exactly as stored; only the token is URL-encoded.
            url += "/api/mobile.php?resource=updateapptoken&mobile=" + number + "&token=" + URLEncoder.encode(token, "UTF-8");
        } catch (Exception e) {
            // If encoding fails, the raw token is sent, with noencoding=true added to mark that it
            // is unencoded.
            url += "/api/mobile.php?resource=updateapptoken&mobile=" + number + "&token=" + token + "&noencoding=true";
        }
        Log.d("Request URL", url);

        URL serverAddress;
        URLConnection urlConnection;
        InputStream inputStream;

            try {
                // The GET request runs on the calling thread; malformed URLs and I/O errors are
                // only printed.
                serverAddress = new URL(url);
                urlConnection = serverAddress.openConnection();

                //Get the inputStream from the connection
                inputStream = new BufferedInputStream(urlConnection.getInputStream());


               try {
                   String dataReceivedStr = new InputStreamToString().convertStreamToString(inputStream);
                   inputStream.close();

                   if (null != dataReceivedStr) {
                       Log.d("Received Data", dataReceivedStr);
                   }
               } catch(Exception e) {
                   e.printStackTrace();
               }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }
}
