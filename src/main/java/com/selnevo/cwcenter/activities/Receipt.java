/*
 * Checks whether a recent ticket order has been paid and shows the outcome in a dialog. onCreate
 * styles the action bar from saved preferences and accepts the stored order ID only if it was
 * saved within the last five minutes. When a phone number, an order ID and a connection are all
 * present, it shows a non-cancellable progress dialog and schedules the first check five seconds
 * later. mobileApiRequest fetches the JSON answer off the main thread, then on the UI thread
 * either polls again on an uncertain status or dismisses the progress dialog and shows the result.
 * Every end path, including missing data, no connection and a failed or unreadable answer, returns
 * to MainActivity, either directly or from a dialog's Ok button.
 */
package com.selnevo.cwcenter.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selnevo.cwcenter.R;
import com.selnevo.cwcenter.activities.classes.ApiRequest;
import com.selnevo.cwcenter.activities.classes.TestInternetConnection;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Receipt extends AppCompatActivity {
    /**
     * Created only on the connected path of onCreate. Every outcome of mobileApiRequest except a
     * retry dismisses it, so it stays up across retries.
     */
    private AlertDialog selnevoProgressDialog;
    private SharedPreferences prefs;
    private String phoneNumber = null;
    /**
     * Retries made for the current check. It is reset to 0 in onResume, which runs after onCreate
     * and before the first delayed check fires.
     */
    private int tries;
    private String ticketOrderID;
    /**
     * With tries starting at 0, an uncertain answer is retried while tries is 0 to 3. A check
     * therefore makes at most 5 requests, the first plus 4 retries, each 5 seconds apart.
     */
    private int maxTries = 4;

    /**
     * Back does not call super, so the back press does not finish this activity; MainActivity is
     * started on top instead.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Receipt.this, MainActivity.class);
        startActivity(intent);
    }

    /*
     * Function is called when activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_menu_list);

        String packageName = getString(R.string.packageName);

        // This is the same preferences file SlideMenuAdapter reads. The empty-string defaults mean
        // a missing key leaves the default styling.
        prefs = getSharedPreferences(packageName + ".save", MODE_PRIVATE);
        String topColor = prefs.getString("AppTopBarColor", "");
        ActionBar actionBar = getSupportActionBar();
        String textColor = prefs.getString("AppTextColor", "");

        if (actionBar != null) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // AppTopBarColor has to be in a form it accepts, such as #RRGGBB.
            if (topColor.length() > 0)
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(topColor)));

            if (textColor.length() > 0) {
                // From API 24 (N) the flag form of Html.fromHtml is used. Both branches render the
                // app name inside a font tag carrying the stored text colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    actionBar.setTitle(Html.fromHtml("<font color=" + textColor + ">" + getString(R.string.app_name) + "</font>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    actionBar.setTitle(Html.fromHtml("<font color=" + textColor + ">" + getString(R.string.app_name) + "</font>"));
                }
            } else {
                actionBar.setTitle(getString(R.string.app_name));
            }
        } else {
            // Without an action bar the window title is set instead, with no colouring.
            this.setTitle(getString(R.string.app_name));
        }

        phoneNumber = prefs.getString("number", "");

        String storedTicketOrderID = prefs.getString("TicketOrderID", "");
        // The default "0" makes a missing date fail the age test, and Long.parseLong throws on a
        // non-numeric stored value. Example: saved at 1,000,000 ms with now at 1,200,000 gives a
        // cutoff of 900,000, so the order is used; an order saved at 800,000 is not.
        String storedTicketOrderIDDate = prefs.getString("TicketOrderIDDate", "0");

        // Only use the stored order if it is at most five minutes old
        if (storedTicketOrderID.length() > 0
                && storedTicketOrderIDDate.length() > 0
                && Long.parseLong(storedTicketOrderIDDate) >= Calendar.getInstance().getTimeInMillis()-5*60*1000)
            ticketOrderID = storedTicketOrderID;

        // ticketOrderID stays null when the stored order is missing or too old. Any missing piece
        // sends the user back to MainActivity without a check.
        if (phoneNumber.length() <= 0
                || ticketOrderID == null
                || ticketOrderID.length() <= 0) {
            Intent intent = new Intent(Receipt.this, MainActivity.class);
            startActivity(intent);
        } else {
            TestInternetConnection testInternetConnection = new TestInternetConnection();

            if (testInternetConnection.isConnected(Receipt.this)) {
                selnevoProgressDialog = new AlertDialog.Builder(Receipt.this)
                        .setTitle(getString(R.string.receipt_checking_payment))
                        .setView(R.layout.selnevo_progress_dialog)
                        .create();

                    // The dialog cannot be dismissed by the user; only mobileApiRequest closes
                    // it, when the check ends.
                    selnevoProgressDialog.setCancelable(false);
                    selnevoProgressDialog.show();

                    // The first check waits 5000 ms on the main looper. The posted runnable only
                    // builds the URL on a one-shot executor; the network request itself runs on
                    // the executor that mobileApiRequest creates.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ExecutorService executor = Executors.newSingleThreadExecutor();

                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    String siteUrl = prefs.getString("site", "");

                                    // An empty or missing site preference falls back to the
                                    // siteUrl resource. The query carries the stored number and
                                    // the accepted order ID.
                                    if (siteUrl.length() <= 0)
                                        siteUrl = getResources().getString(R.string.siteUrl);

                                    mobileApiRequest("https://" + siteUrl + "/api/mobile.php?resource=checkmobilepayment&mobile=" + phoneNumber + "&paymentoption=Swish&dynamic=true&ticketorderid=" + ticketOrderID);
                                }
                            });
                            // shutdown lets the submitted task finish and then ends the thread, so
                            // no idle executor is left behind.
                            executor.shutdown();
                        }
                    }, 5000);
            } else {
                // Without a connection the only choice is a non-cancellable dialog whose Ok
                // returns to MainActivity.
                android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(Receipt.this);

                dialogBuilder.setTitle(getString(R.string.internetAccessRequiredForTask));
                dialogBuilder.setMessage(getString(R.string.closingApplication));
                dialogBuilder.setCancelable(false);

                dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Receipt.this, MainActivity.class);
                        startActivity(intent);
                    }
                });

                dialogBuilder.create().show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to the activity starts a fresh retry budget of maxTries.
        tries = 0;
    }

    /**
     * Runs the request on a new single-thread executor, shut down once its task ends. The result is
     * handled on the UI thread, where the dialogs can be built.
     */
    private void mobileApiRequest(String mobileApiRequestUrl) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                ApiRequest request = new ApiRequest();
                // performRequest runs on this background thread. Its result, possibly null, is
                // handed to the UI runnable below.
                JSONObject adminApiResult = request.performRequest(mobileApiRequestUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String adminApiSupplier = null;
                        String adminApiNewTotal = null;
                        String adminApiAmount = null;
                        String adminApiTitle = null;
                        String adminApiMessage = null;
                        // This stays 0 when the key is absent, which counts as a settled answer
                        // and ends polling.
                        int adminApiUncertainStatus = 0;
                        String adminApiError = null;

                        // Without a result the check ends as a bad answer does: back to MainActivity
                        if (adminApiResult == null) {
                            selnevoProgressDialog.dismiss();
                            startActivity(new Intent(Receipt.this, MainActivity.class));
                            return;
                        }

                        // Each key is read only if present, so absent keys leave null or 0. getInt
                        // throws JSONException when UncertainStatus is not numeric, and the catch
                        // turns that into a return to MainActivity.
                        try {
                            if (adminApiResult.has("error"))
                                adminApiError = adminApiResult.getString("error");

                            if (adminApiResult.has("Supplier"))
                                adminApiSupplier = adminApiResult.getString("Supplier");

                            if (adminApiResult.has("NewTotal"))
                                adminApiNewTotal = adminApiResult.getString("NewTotal");

                            if (adminApiResult.has("Amount"))
                                adminApiAmount = adminApiResult.getString("Amount");

                            if (adminApiResult.has("Title"))
                                adminApiTitle = adminApiResult.getString("Title");

                            if (adminApiResult.has("Message"))
                                adminApiMessage = adminApiResult.getString("Message");

                            if (adminApiResult.has("UncertainStatus"))
                                adminApiUncertainStatus = adminApiResult.getInt("UncertainStatus");
                        } catch (JSONException e) {
                            e.printStackTrace();

                            selnevoProgressDialog.dismiss();
                            Intent intent = new Intent(Receipt.this, MainActivity.class);
                            startActivity(intent);
                            return;
                        }

                        // Example: tries 3 with status 1 gives tries 4 and one more request. At
                        // tries 4 the else branch runs even if the status is still uncertain,
                        // showing whatever that last answer holds.
                        if (adminApiUncertainStatus == 1 && tries < maxTries) {
                            tries++;

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The site preference is read again on every retry. Calling
                                    // mobileApiRequest from the main thread is fine because it
                                    // does its network work on its own executor.
                                    String siteUrl = prefs.getString("site", "");

                                    if (siteUrl.length() <= 0)
                                        siteUrl = getResources().getString(R.string.siteUrl);

                                    mobileApiRequest("https://" + siteUrl + "/api/mobile.php?resource=checkmobilepayment&mobile=" + phoneNumber + "&paymentoption=Swish&dynamic=true&ticketorderid=" + ticketOrderID);
                                }
                            }, 5000);
                        } else {
                            selnevoProgressDialog.dismiss();

                            // A server-supplied title and message take precedence over the balance
                            // fields and the error.
                            if (adminApiTitle != null && adminApiTitle.length() > 0 && adminApiMessage != null && adminApiMessage.length() > 0) {
                                android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(Receipt.this);

                                dialogBuilder.setTitle(adminApiTitle);
                                dialogBuilder.setMessage(adminApiMessage);
                                dialogBuilder.setCancelable(false);

                                dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Receipt.this, MainActivity.class);
                                        startActivity(intent);
                                    }
                                });

                                dialogBuilder.create().show();
                            } else {
                                // All three balance fields have to be non-empty for the top-up
                                // message to be built.
                                if (adminApiSupplier != null && adminApiSupplier.length() > 0 && adminApiNewTotal != null && adminApiNewTotal.length() > 0 && adminApiAmount != null && adminApiAmount.length() > 0) {
                                    android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(Receipt.this);
                                    String message;

                                    // The comparison is on the raw strings, so "100" and "100.00"
                                    // count as different. When they are equal, the short text with
                                    // balanceIncreasePart4 is shown; otherwise a longer text also
                                    // states the new total.
                                    if (adminApiNewTotal.equals(adminApiAmount))
                                        message = getString(R.string.balanceIncreasePart1) + " " + adminApiSupplier + " " + getString(R.string.balanceIncreasePart4) + " " + adminApiAmount + " " + getString(R.string.currency) + ".";
                                    else
                                        message = getString(R.string.balanceIncreasePart1) + " " + adminApiSupplier + " " + getString(R.string.balanceIncreasePart2) + " " + adminApiAmount + " " + getString(R.string.currency) + getString(R.string.balanceIncreasePart3) + " " + adminApiNewTotal + " " + getString(R.string.currency) + ".";

                                    dialogBuilder.setMessage(message);
                                    dialogBuilder.setCancelable(false);

                                    dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Receipt.this, MainActivity.class);
                                            startActivity(intent);
                                        }
                                    });

                                    dialogBuilder.create().show();
                                } else {
                                    // This repeats the check above, so it cannot be true here.
                                    if (adminApiTitle != null && adminApiTitle.length() > 0 && adminApiMessage != null && adminApiMessage.length() > 0) {
                                        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(Receipt.this);

                                        dialogBuilder.setTitle(adminApiTitle);
                                        dialogBuilder.setMessage(adminApiMessage);
                                        dialogBuilder.setCancelable(false);

                                        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Receipt.this, MainActivity.class);
                                                startActivity(intent);
                                            }
                                        });

                                        dialogBuilder.create().show();
                                    } else {
                                        // This is the fallback for an answer with neither a title
                                        // and message nor complete balance fields. adminApiError
                                        // is null when the answer has no error key, which leaves
                                        // the dialog with only a title.
                                        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(Receipt.this);

                                        dialogBuilder.setTitle(getString(R.string.unsuccessfulPurchase));
                                        dialogBuilder.setMessage(adminApiError);
                                        dialogBuilder.setCancelable(false);

                                        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Receipt.this, MainActivity.class);
                                                startActivity(intent);
                                            }
                                        });

                                        dialogBuilder.create().show();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
        // The queued request still runs. The thread ends once the request returns and its result
        // has been posted to the UI thread.
        executorService.shutdown();
    }
}
