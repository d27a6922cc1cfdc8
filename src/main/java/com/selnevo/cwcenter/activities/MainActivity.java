/*
 * Starts the app. On each resume it reads the stored site host, asks Firebase messaging for a push
 * token, checks connectivity and, when online, calls the site's start-information API on a
 * background thread. The JSON reply is copied into the shared ".save" preferences (colours,
 * headings, side menu, flags) that ChangeSite reads. It then opens DisplayUrl on the start page
 * and finishes. Without a connection, a dialog that can't be cancelled closes the activity. The
 * token request runs at the same time, so the first request may carry the token saved on an
 * earlier run.
 */
package com.selnevo.cwcenter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.selnevo.cwcenter.R;
import com.selnevo.cwcenter.activities.classes.ApiRequest;
import com.selnevo.cwcenter.activities.classes.TestInternetConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * versionName, siteUrl, phone and appToken are set in onResume and read later by the
     * background task when it builds the DisplayUrl address.
     */
    private String versionName;
    private String siteUrl;
    private String phone;
    private String appToken;
    private SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Hides both the window title and the support action bar, since this screen only shows an
        // empty view while the start request runs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

    }

    @Override
    protected void onResume(){
        super.onResume();

        // All setup runs in onResume; the activity finishes once it has opened DisplayUrl, so back
        // from the start page leaves the app instead of returning here and starting it again.
        prefs = getSharedPreferences(getString(R.string.packageName) + ".save", MODE_PRIVATE);
        // The token saved on an earlier run. It goes into the start-information URL unless the
        // Firebase callback below finishes first.
        appToken = prefs.getString("FireBaseToken", "");

        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed token request is only logged, and the token saved earlier,
                        // possibly empty, stays in use.
                        if (!task.isSuccessful()) {
                            Log.w("NO TOKEN HERE", "getInstanceId failed", task.getException());
                            return;
                        }

                        try {

                            // Overwrites the field the background task reads later, so the
                            // DisplayUrl address can carry a newer token than the
                            // start-information request did.
                            appToken = task.getResult();

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("FireBaseToken", appToken);

                            editor.apply();

                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }
                });



        setContentView(R.layout.empty_view);

        siteUrl = prefs.getString("site", "");
        if(siteUrl.length() <= 0) {
            siteUrl = getResources().getString(R.string.siteUrl);
        }

        versionName = "";
        PackageManager pm = getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TestInternetConnection testInternetConnection = new TestInternetConnection();

        if (testInternetConnection.isConnected(this)) {
            // Example: with Build.VERSION.RELEASE "13", "Android 13" encodes to "Android+13",
            // since URLEncoder turns spaces into '+'. If encoding throws, phone stays the plain
            // "Android" and PhoneModel is not saved.
            phone = "Android";

            try {
                phone = URLEncoder.encode(phone + " " + Build.VERSION.RELEASE, "UTF-8");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("PhoneModel", phone);
                editor.apply();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // appToken goes into this URL without URL encoding, unlike in the DisplayUrl address.
            mobileApiRequest("https://" + siteUrl + "/api/mobile.php?resource=startinformation&appversion=" + versionName + "&extras=true&phone=" + phone + "&language=" + getString(R.string.language) + "&apptoken=" + appToken);
        } else {
            // No request is made offline; the dialog can only be left through Ok, which finishes
            // the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

            builder.setTitle(getString(R.string.applicationRequiresInternet));
            builder.setMessage(getString(R.string.closingApplication));
            builder.setCancelable(false);

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Fetches the JSON at url through ApiRequest, saves the settings it holds, then hands over to
     * DisplayUrl. A null result does nothing, so this activity stays on its empty view.
     */
    private void  mobileApiRequest(final String url){

        // A new single-thread executor is created on each call and shut down once its task ends;
        // the network call must stay off the main thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiRequest apiRequest = new ApiRequest();
                JSONObject result = apiRequest.performRequest(url);

                if(result != null){

                    SharedPreferences.Editor editor = prefs.edit();

                    try {

                        // Colour keys are written only when present, so a key missing from the
                        // reply keeps the value from an earlier reply.
                        if (result.has("AppButtonColor")) {
                            editor.putString("AppButtonColor", result.getString("AppButtonColor"));
                        }
                        if (result.has("AppButtonBorderColor")) {
                            editor.putString("AppButtonBorderColor", result.getString("AppButtonBorderColor"));
                        }
                        if (result.has("AppButtonClickColor")) {
                            editor.putString("AppButtonClickColor", result.getString("AppButtonClickColor"));
                        }
                        if (result.has("AppButtonDisabledColor")) {
                            editor.putString("AppButtonDisabledColor", result.getString("AppButtonDisabledColor"));
                        }
                        if (result.has("AppTextColor")) {
                            editor.putString("AppTextColor", result.getString("AppTextColor"));
                        }
                        if (result.has("AppOutlineTextColor")) {
                            editor.putString("AppOutlineTextColor", result.getString("AppOutlineTextColor"));
                        }
                        if (result.has("AppTopBarColor")) {
                            editor.putString("AppTopBarColor", result.getString("AppTopBarColor"));
                        }
                        if (result.has("AppSpecialButtonColor")) {
                            editor.putString("AppSpecialButtonColor", result.getString("AppSpecialButtonColor"));
                        }
                        if (result.has("AppSpecialButtonBorderColor")) {
                            editor.putString("AppSpecialButtonBorderColor", result.getString("AppSpecialButtonBorderColor"));
                        }
                        if (result.has("AppSpecialButtonClickColor")) {
                            editor.putString("AppSpecialButtonClickColor", result.getString("AppSpecialButtonClickColor"));
                        }

                        // Unlike the colours, these two are reset when absent:
                        // RequiresGpsPermission to an empty string and StartPageHeading to the app
                        // name.
                        if (result.has("RequiresGpsPermission")) {
                            editor.putString("RequiresGpsPermission", result.getString("RequiresGpsPermission"));
                        } else {
                            editor.putString("RequiresGpsPermission", "");
                        }
                        if (result.has("StartPageHeading")) {
                            editor.putString("StartPageHeading", result.getString("StartPageHeading"));
                        } else {
                            editor.putString("StartPageHeading", getString(R.string.app_name));
                        }

                        // The side menu array is stored as its JSON text under "SideMenu", so a
                        // reader has to parse it again.
                        if (result.has("sideMenu")) {
                            JSONArray menu = result.getJSONArray("sideMenu");
                            String sMenu = menu.toString();
                            editor.putString("SideMenu", sMenu);
                        }

                        // Only the exact string "1" counts as unread messages; any other value, or
                        // no key at all, stores false.
                        if(result.has("UnreadMessages") && result.getString("UnreadMessages").equals("1")){
                            editor.putBoolean("UnreadMessages", true);

                        }else{
                            editor.putBoolean("UnreadMessages", false);
                        }
                        // Several server keys are saved under other names: "Mobile" as "number",
                        // MUST_ALLOW_EXACT_POSITION as "MustAllowExactPosition" and
                        // REQUIRED_PERMISSION_DENIED_TITLE as "RequiredPermissionDenied".
                        if (result.has("Mobile")) {
                            editor.putString("number", result.getString("Mobile"));
                        }

                        if (result.has("PositionDeniedForever")) {
                            editor.putString("PositionDeniedForever", result.getString("PositionDeniedForever"));
                        }
                        if (result.has("MUST_ALLOW_EXACT_POSITION")) {
                            editor.putString("MustAllowExactPosition", result.getString("MUST_ALLOW_EXACT_POSITION"));
                        }
                        if (result.has("REQUIRED_PERMISSION_DENIED_TITLE")) {
                            editor.putString("RequiredPermissionDenied", result.getString("REQUIRED_PERMISSION_DENIED_TITLE"));
                        }

                        // A JSONException from any getString above skips this apply, so none of
                        // the edits are saved and DisplayUrl is not opened.
                        editor.apply();

                        String encodedToken = "";

                        // appToken is read here, after the request, so it may already hold a token
                        // from the Firebase callback. An empty token or a failed encoding leaves
                        // an empty path segment.
                        if(appToken.length() > 0) {
                            try {
                                encodedToken = URLEncoder.encode(appToken, "UTF-8");
                            } catch (Exception ex) {
                                encodedToken = "";
                            }
                        }

                        Intent intent = new Intent(MainActivity.this, DisplayUrl.class);

                        intent.putExtra("url", "https://" + siteUrl + "/app-menu/start/Header/0/phone/" + phone + "/appversion/" + versionName + "/apptoken/" + encodedToken);
                        // apply updates the in-memory preferences at once, so this reads the
                        // heading just written, or the app name fallback.
                        intent.putExtra("title", prefs.getString("StartPageHeading", getString(R.string.app_name)));
                        startActivity(intent);
                        finish();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
        // shutdown only refuses new tasks; the request already submitted still runs to the end,
        // and then the thread stops.
        executor.shutdown();



    }


}
