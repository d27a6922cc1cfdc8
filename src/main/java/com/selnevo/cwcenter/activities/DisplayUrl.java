/*
 * Hosts a WebView that shows pages from the configured site and sends each navigation through
 * handleUri, which chooses between loading the page and handing it to another app or screen.
 * onCreate reads the intent's "url" and "title" extras and the stored colours, site host and
 * token, then loads the first URL if the device is online. onResume builds the optional side menu
 * from the stored "SideMenu" JSON and refreshes the options menu, whose message icon blinks while
 * "UnreadMessages" is set. handleUri rewrites the shared url field, which the up arrow and back
 * handling read later. Location-gated pages park their address in positionUrl until the permission
 * callback decides what to open.
 */
package com.selnevo.cwcenter.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.selnevo.cwcenter.R;
import com.selnevo.cwcenter.activities.adapters.SlideMenuAdapter;
import com.selnevo.cwcenter.activities.classes.AppMenu;
import com.selnevo.cwcenter.activities.classes.TestInternetConnection;
import com.selnevo.cwcenter.activities.classes.Utils;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayUrl extends AppCompatActivity {
    public static final int LOCATION_PERMISSION_CODE = 1000;
    private WebView internetWindow;
    private RelativeLayout slideMenuLayout;
    private RelativeLayout rlLoadingPanel;
    private ArrayList<AppMenu> sideAppMenuList;
    private View greyView;
    private ActionBar actionBar;
    private SharedPreferences prefs;
    private String appTopBarColor;
    private String appTextColor;
    /**
     * Last URL passed to handleUri; onBackPressed and the up-arrow rule both test it for the
     * start-page marker.
     */
    private String url;
    /**
     * Address of a "/position/find-position" page held while the location permission request is
     * pending, so the callback can open it afterwards.
     */
    private String positionUrl;
    private String siteUrl;
    private String appToken;
    /**
     * Read in onResume and used by the options menu to decide whether the message icon blinks and
     * reacts to taps.
     */
    private boolean unreadMessages;
    public static final String TAG = "DisplayUrl";
    private String title;
    /**
     * Counts coarse-only grants for this activity instance; from the second one on, the denial
     * message is shown instead of the page.
     */
    private int positionPermissionTries = 0;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        url = "";

        if (intent.hasExtra("url") && intent.getStringExtra("url") != null) {
            url = intent.getStringExtra("url");
            Log.d(TAG, url);
        }

        // A "header=1" or "header/1" marker in any letter case hides the title bar;
        // requestWindowFeature is only allowed before setContentView, so this must stay ahead of
        // it.
        if (url != null && url.length() > 0 && (url.toLowerCase().contains("header=1") || url.toLowerCase().contains("header/1"))) {
            try {
                this.requestWindowFeature(Window.FEATURE_NO_TITLE);
                getSupportActionBar().hide();
            } catch (NullPointerException e) {
                // Thrown when no support action bar exists; the page then still loads with the
                // default window.
                Log.d(TAG, e.getMessage());
            }
        }

        setContentView(R.layout.browser_side_menu);

        // All stored settings live in one private file named from the packageName string plus
        // ".save".
        prefs = getSharedPreferences(getString(R.string.packageName) + ".save", Context.MODE_PRIVATE);

        appTopBarColor = prefs.getString("AppTopBarColor", "");

        actionBar = getSupportActionBar();
        appTextColor = prefs.getString("AppTextColor", "");
        appToken = prefs.getString("FireBaseToken", "");

        // A non-empty "title" extra wins; otherwise the stored start-page heading is used, falling
        // back to the app name.
        if (intent.hasExtra("title") && intent.getStringExtra("title").length() > 0) {
            title = intent.getStringExtra("title");
        } else {
            title = prefs.getString("StartPageHeading", getString(R.string.app_name));
        }

        // Stored colours must be strings Color.parseColor accepts, such as "#RRGGBB", or it throws
        // and the activity fails to start.
        if (appTextColor != null && appTextColor.length() > 0) {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_home, null);
            drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(appTextColor), PorterDuff.Mode.SRC_IN));
            actionBar.setHomeAsUpIndicator(drawable);
        }

        if (actionBar != null) {

            if (appTopBarColor.length() > 0) {
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appTopBarColor)));
            }

            if (appTextColor.length() > 0) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    // The title is wrapped in a font tag so the stored text colour applies, since
                    // a plain setTitle has no colour argument.
                    actionBar.setTitle(Html.fromHtml("<font color=" + appTextColor + ">" + title + "</font>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    actionBar.setTitle(Html.fromHtml("<font color=" + appTextColor + ">" + title + "</font>"));
                }
            } else {
                actionBar.setTitle(title);
            }

            // Only the start page without a "/parent/" or "parent=" marker drops the up arrow;
            // handleUri applies the same rule on every navigation.
            if (url.contains("/app-menu/start") && !url.contains("/parent/") && !url.contains("parent=")) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } else {
            setTitle(title);
        }

        internetWindow = findViewById(R.id.wvInformation);

        rlLoadingPanel = findViewById(R.id.loadingPanel);

        siteUrl = prefs.getString("site", "");

        if (siteUrl.length() <= 0) {
            siteUrl = getResources().getString(R.string.siteUrl);
        }


        // Without a connection nothing is loaded and a non-cancelable dialog sends the user to
        // MainActivity.
        if (new TestInternetConnection().isConnected(DisplayUrl.this)) {

            internetWindow.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            internetWindow.getSettings().setJavaScriptEnabled(true);
            internetWindow.setWebViewClient(new CustomWebViewClient());

            internetWindow.getSettings().setGeolocationEnabled(true);

            internetWindow.setWebChromeClient(new WebChromeClient() {

                // Every origin is granted geolocation, and remember=false makes the WebView ask
                // again on later requests.
                public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                    final boolean remember = false;
                    callback.invoke(origin, true, remember);
                }
            });


            if (url != null && url.length() > 0) {
                // The first page goes through handleUri, so special schemes and paths are handled
                // here too, not only links tapped inside the WebView.
                handleUri(Uri.parse(this.url), internetWindow);
            } else {

                Log.d(TAG, "URL is empty, going back to start");

                startActivity(new Intent(DisplayUrl.this, MainActivity.class));
            }
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(DisplayUrl.this);

            dialog.setTitle(getString(R.string.internetAccessRequired));
            dialog.setMessage(getString(R.string.internetAccessRequiredForTask));

            dialog.setCancelable(false);

            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    Intent intent = new Intent(DisplayUrl.this, MainActivity.class);

                    startActivity(intent);
                }
            });

            AlertDialog alert = dialog.create();
            alert.show();
        }

        // Runs whether or not the device is online.
        askNotificationPermission();
    }

    @Override
    public void onResume() {
        super.onResume();

        JSONArray arr;

        try {
            // An empty or malformed preference makes JSONArray throw, so the menu is skipped;
            // because the unread flag is read after the parse, it then stays false as well.
            arr = new JSONArray(prefs.getString("SideMenu", ""));
            unreadMessages = prefs.getBoolean("UnreadMessages", false);

        } catch (Exception e) {
            arr = new JSONArray();
            unreadMessages = false;
            e.printStackTrace();
        }

        if (arr.length() > 0) {

            // Width is converted to dp and 70% of it is passed to Utils.getPx, e.g. 1080 px at
            // density 3 gives 360 dp and a 252 dp panel.
            float dpWidth = (getScreenWidth() / this.getResources().getDisplayMetrics().density);
            ListView sideMenuList = findViewById(R.id.slideMenuList);
            slideMenuLayout = findViewById(R.id.slideMenuLayout);
            greyView = findViewById(R.id.gradientViewWhenSideMenu);

            slideMenuLayout.setLayoutParams(new RelativeLayout.LayoutParams(Utils.getPx(getApplicationContext(), (int) ((dpWidth * 70) / 100)), RelativeLayout.LayoutParams.MATCH_PARENT));

            // Panel and dimming overlay start hidden; the slideMenuButton action shows them.
            slideMenuLayout.setVisibility(View.GONE);
            greyView.setVisibility(View.GONE);


            if (appTopBarColor != null && appTopBarColor.length() > 0) {
                sideMenuList.setBackgroundColor(Color.parseColor(appTopBarColor));
            }

            // Tapping the dimmed area outside the panel closes the menu.
            greyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeSideMenu();
                }
            });

            // The adapter is created before the list is rebuilt and receives the new list through
            // setItemList inside the loop.
            SlideMenuAdapter sideMenuAdapter = new SlideMenuAdapter(sideAppMenuList, this);
            sideMenuList.setAdapter(sideMenuAdapter);

            try {
                // Rebuilt on every resume so changes to the stored menu appear without recreating
                // the activity.
                sideAppMenuList = new ArrayList<>();

                for (int i = 0; i < arr.length(); i++) {

                    JSONObject obj = arr.getJSONObject(i);

                    // Entries with Disabled equal to 1 are left out; a missing key throws and the
                    // catch below skips the remaining entries.
                    if (obj.getInt("Disabled") != 1) {

                        AppMenu appMenu = new AppMenu(obj.getString("DisplayName"), obj.getString("Name"), obj.getString("Url"));

                        sideAppMenuList.add(appMenu);


                        sideMenuAdapter.setItemList(sideAppMenuList);
                        sideMenuAdapter.notifyDataSetChanged();
                    }
                }

                sideMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position indexes sideAppMenuList, which holds only the enabled entries,
                        // the same list given to the adapter.
                        AppMenu menuItem = sideAppMenuList.get(position);

                        // A non-empty Url takes priority; the "changesite" name is only checked
                        // for entries without one.
                        if (menuItem.getUrl().length() > 0) {

                            handleUri(Uri.parse(menuItem.getUrl()), internetWindow);

                        } else if (menuItem.getName().length() > 0 && menuItem.getName().equals("changesite")) {

                            Intent intent = new Intent(DisplayUrl.this, ChangeSite.class);
                            intent.putExtra("title", menuItem.getDisplayName());

                            startActivity(intent);
                        }
                        closeSideMenu();
                    }
                });
                // Makes onCreateOptionsMenu run again so the message icon reflects the freshly
                // read unread flag.
                invalidateOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the start page back leaves the activity; anywhere else it opens MainActivity.
        if (url.contains("/app-menu/start") && !url.contains("/parent/") && !url.contains("parent=")) {
            finish();
        } else {
            startActivity(new Intent(DisplayUrl.this, MainActivity.class));
        }
    }

    /**
     * Builds a send intent for email clients with the single recipient taken from the mailto link.
     */
    private Intent emailIntent(String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.setType("message/rfc822");
        return emailIntent;
    }

    /**
     * Routes every link the page tries to open through handleUri; a true result stops the WebView
     * from loading it itself.
     */
    private class CustomWebViewClient extends WebViewClient {

        /**
         * Called by WebViews on older API levels; newer ones use the WebResourceRequest overload
         * below.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Uri uri = Uri.parse(url);
            return handleUri(uri, view);
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            Uri uri = request.getUrl();
            return handleUri(uri, view);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Hides the loading panel after a page finishes; nothing in this class shows it again.
            rlLoadingPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {

                }
            });



    /**
     * The callback ignores the result map and re-queries both permissions, so it acts on the
     * current grant state.
     */
    private final ActivityResultLauncher<String[]> locationPermissionRequest =
            registerForActivityResult(new ActivityResultContracts
                            .RequestMultiplePermissions(), result -> {
                        Boolean fineLocationGranted = false;

                        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                            fineLocationGranted = true;
                        }

                        Boolean coarseLocationGranted = false;

                        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                            coarseLocationGranted = true;
                        }

                        // With precise location a new instance of this activity opens the parked
                        // position page.
                        if (fineLocationGranted != null && fineLocationGranted) {

                            // Precise location access granted.
                            Intent intent = new Intent(this, DisplayUrl.class);

                            intent.putExtra("url", positionUrl);

                            startActivity(intent);

                        } else if (coarseLocationGranted != null && coarseLocationGranted) {
                            // Only approximate location access granted.
                            positionPermissionTries++;

                            // On the first coarse-only grant the page still opens, after an
                            // optional notice; on later ones only the configured denial message
                            // appears.
                            if (positionPermissionTries > 1) {
                                String noLocation = prefs.getString("RequiredPermissionDenied", "");

                                if (noLocation.length() > 0) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(DisplayUrl.this);

                                    builder.setMessage(noLocation);

                                    builder.setCancelable(false);

                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });

                                    AlertDialog alert = builder.create();

                                    alert.show();
                                }
                            } else {
                                if (positionUrl != null && positionUrl.length() > 0) {

                                    String mustAllowExactPosition = prefs.getString("MustAllowExactPosition", "");

                                    // If a notice is configured, the page loads only after the
                                    // user presses Ok; otherwise it loads straight away.
                                    if (mustAllowExactPosition.length() > 0) {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(DisplayUrl.this);

                                        builder.setMessage(mustAllowExactPosition);

                                        builder.setCancelable(false);

                                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int id) {

                                                handleUri(Uri.parse(positionUrl), internetWindow);
                                            }
                                        });

                                        AlertDialog alert = builder.create();

                                        alert.show();
                                    } else {
                                        handleUri(Uri.parse(positionUrl), internetWindow);
                                    }
                                }
                            }

                        } else {
                            // Neither permission granted: the configured message is shown if one
                            // exists, and the page is not opened.
                            String gpsDeniedForever = prefs.getString("PositionDeniedForever", "");

                            if (gpsDeniedForever.length() > 0) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(DisplayUrl.this);

                                builder.setMessage(gpsDeniedForever);

                                builder.setCancelable(false);

                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                                AlertDialog alert = builder.create();

                                alert.show();
                            }
                        }
                    }
            );

    /**
     * Returns true when the URL was handled elsewhere, so the WebView must not load it, and false
     * when the WebView may go on; callers outside the WebViewClient ignore the result. Checks run
     * in order and the first match wins: location gate, account activation, mobile registration,
     * external schemes, store links, documents, "jump" links, payment host, then app paths.
     */
    private boolean handleUri(Uri uri, WebView view) {

        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        String query = uri.getQuery();

        // Updated before any branch, so the back and up rules follow this URL even when it is
        // handed to another app.
        url = uri.toString();

        if (url.contains("/app-menu/start") && !url.contains("/parent/") && !url.contains("parent=")) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Only fine location counts as granted here, so a coarse-only grant brings the request
        // back on each visit.
        if (url.contains("/position/find-position") && !haveLocationPermission()) {

            positionUrl = url;

            locationPermissionRequest.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});

            return true;
        }

        // The "/apptoken" check stops the token being appended again when the extended URL comes
        // back through this method.
        if (url.contains("/activate-account-1") && !url.contains("/apptoken")) {
            String encodedToken = "";

            if (appToken.length() > 0) {
                try {
                    // URL-encoding keeps characters in the token from breaking the path segment.
                    encodedToken = URLEncoder.encode(appToken, "UTF-8");
                } catch (Exception e) {
                    encodedToken = "";
                }
            }

            if (encodedToken.length() > 0) {
                internetWindow.loadUrl(this.url + "/apptoken/" + encodedToken);
                return false;
            }
        }

        if (path != null && path.contains("/RegisterMobile/")) {

            String[] segments = path.split("/");

            Uri redirect = null;
            int i = 1;
            while (i + 1 < segments.length) {
                String key = segments[i];
                String value = segments[i + 1];
                if (key.equalsIgnoreCase("RegisterMobile")) {
                    SharedPreferences.Editor edits = prefs.edit();
                    edits.putString("number", value);
                    edits.apply();
                } else if (key.equalsIgnoreCase("Redirect")) {
                    if (!value.contains("http") && !value.contains("https")) {
                        redirect = Uri.parse("APP:///" + value + "/");
                    } else {
                        redirect = Uri.parse(value);
                    }
                }
                i += 2;
            }

            if(redirect != null) {
                handleUri(redirect, internetWindow);
            }
            return true;
        }

        // These two schemes are opened by whatever installed app claims them; with none installed
        // the link is just logged and dropped.
        if (scheme != null && (scheme.equals("swish") || scheme.equals("bankid"))) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, e.getMessage());
            }
            return true;
        } else if (host != null && host.contains("play.google.com")) {

            Log.d(TAG, "Host contains \"play.google.com\"");

            // Each marker is stripped from the original query
            String cleanedQuery = query;

            if (query.contains("/jump/true")) {
                Log.d(TAG, "Host also contains \"/jump/true\"");
                cleanedQuery = query.replace("/jump/true", "");
            }
            if (query.contains("&jump=true")) {
                Log.d(TAG, "Host also contains \"&jump=true\"");
                cleanedQuery = query.replace("&jump=true", "");
            }
            if (query.contains("?jump=true")) {
                Log.d(TAG, "Host also contains \"?jump=true\"");
                cleanedQuery = query.replace("?jump=true", "");
            }

            // market://details?id=<app_id>
            final String marketUrl = "market://details?" + cleanedQuery;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
            } catch (Exception anfe) {

                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            return true;
        } else if (scheme != null && scheme.equals("mailto")) {
            Log.d(TAG, "Scheme is \"mailto\"");

            try {
                startActivity(emailIntent(MailTo.parse(uri.toString()).getTo()));
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, e.getMessage());
            }

            // Reloads the current page after the mail app is started.
            view.reload();
            return true;
        } else if (scheme != null && scheme.equals("tel")) {
            Log.d(TAG, "Scheme is \"tel\"");

            // ACTION_DIAL only fills in the dialer; the user still places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
            view.reload();
            return true;
        } else if (scheme != null && scheme.equals("intent")) {
            Log.d(TAG, "Scheme is \"intent\"");

            try {
                Context context = view.getContext();
                // Component and selector are cleared so only implicit resolution can pick the
                // target, limited to browsable activities.
                Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);

                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);

                view.stopLoading();

                PackageManager packageManager = context.getPackageManager();
                ResolveInfo info = packageManager.resolveActivity(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                // resolveActivity returning null means no app can take the intent, so the page's
                // "browser_fallback_url" extra is loaded instead.
                if (info != null) {
                    context.startActivity(intent);
                } else {
                    String fallbackUrl = intent.getStringExtra(
                            "browser_fallback_url");
                    view.loadUrl(fallbackUrl);
                }
            } catch (URISyntaxException e) {
                Log.e("DisplayURL", "Can't resolve intent://", e);
            }
            return false;
        } else if (path != null && (path.contains("/receipt/") || path.contains("delivery-note") || path.contains(".pdf"))) {
            Log.d(TAG, "Path contains \"/receipt/\" OR \"delivery-note\" OR \".pdf\"");

            // Documents go to a chooser typed as PDF only when that package is installed and
            // enabled; otherwise, or if the chooser fails, the hosted document viewer opens the
            // URL.
            if (isCallable("com.google.android.apps.docs")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent choose = Intent.createChooser(intent, "PDF");
                try {
                    startActivity(choose);
                    return true;
                } catch (Exception ex) {
                    String url = "http://docs.google.com/viewer?url=" + uri.toString();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
            } else {
                String url = "http://docs.google.com/viewer?url=" + uri.toString();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        } else if (((path != null && (path.contains("jump/true") || path.contains("jump=true") || path.contains("swish-webpay"))) || (query != null && (query.contains("jump/true") || query.contains("jump=true"))))) {
            Log.d(TAG, "(Path contains \"jump/true\" OR \"jump=true\" OR \"swish-webpay\") OR query contains \"jump/true\" OR \"jump=true\"");

            // The cleaned URL is opened by an external browsable app instead of the WebView.
            String newUrl = uri.toString();

            if ((path != null && path.contains("jump/true")) || (query != null && query.contains("jump/true"))) {
                // "/jump/true" is 10 characters, so a length above 10 means more follows the
                // marker; then only "jump/true" is removed and the leading slash kept.
                if ((path != null && path.startsWith("/jump/") && path.length() > 10) || (query != null && query.startsWith("/jump/") && query.length() > 10)) {
                    newUrl = newUrl.replace("jump/true", "");
                } else {
                    newUrl = newUrl.replace("/jump/true", "");
                }
            }
            if ((path != null && path.contains("&jump=true")) || (query != null && query.contains("&jump=true"))) {
                newUrl = newUrl.replace("&jump=true", "");
            }
            if ((path != null && path.contains("?jump=true")) || (query != null && query.contains("?jump=true"))) {
                newUrl = newUrl.replace("?jump=true", "");
            }

            url = newUrl;

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
            return true;
        } else if (host != null && host.contains("epayment.nets.eu")) {
            Log.d(TAG, "Host contains \"epayment.nets.eu\"");

            // Same marker stripping as above, but only the path is checked, and the link always
            // goes to an external app.
            String newUrl = uri.toString();

            if (path.contains("jump/true")) {
                if (path.startsWith("/jump/") && path.length() > 10) {
                    newUrl = newUrl.replace("jump/true", "");
                } else {
                    newUrl = newUrl.replace("/jump/true", "");
                }
            }
            if (path.contains("&jump=true")) {
                newUrl = newUrl.replace("&jump=true", "");
            }
            if (path.contains("?jump=true")) {
                newUrl = newUrl.replace("?jump=true", "");
            }

            url = newUrl;

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
            return true;
        } else if (path != null && path.contains("/BackToApp/")) {
            Log.d(TAG, "Path contains \"/BackToApp/\"");

            // Leaves the web content by opening MainActivity.
            startActivity(new Intent(DisplayUrl.this, MainActivity.class));
            return true;
        } else if (path != null && (path.contains("/Login/") || path.contains("/CreateAccount/"))) {
            Log.d(TAG, "Path contains \"/Login/\" OR \"/CreateAccount/\"");

            // Both paths open the activation page in a new instance, differing only in the title
            // passed along.
            Intent intent = new Intent(DisplayUrl.this, DisplayUrl.class);

            intent.putExtra("url", "https://" + siteUrl + "/mobile-page/activate-account-1");

            if (path.contains("/CreateAccount/")) {
                intent.putExtra("title", getString(R.string.create_account));
            } else {
                intent.putExtra("title", getString(R.string.login));
            }

            startActivity(intent);
            return true;
        } else if (path != null && path.contains("/BuyBalance/")) {
            Log.d(TAG, "Path contains \"/BuyBalance/\"");

            Intent intent = new Intent(DisplayUrl.this, DisplayUrl.class);

            intent.putExtra("url", "https://" + siteUrl + "/balance/index?Header=0");

            startActivity(intent);
            return true;
        }

        Log.d(TAG, "There is nothing special about this URL");
        // Plain URLs are loaded explicitly, which also covers calls from onCreate and the side
        // menu that have no WebView navigation behind them.
        internetWindow.loadUrl(uri.toString());

        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces what getIntent returns; nothing in this class reloads the page for the new
        // extras.
        setIntent(intent);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, giving false;
     * an installed package reports its enabled flag.
     */
    private boolean isCallable(String packagename) {

        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);

            return packageManager.getApplicationInfo(packagename, 0).enabled;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            // The up arrow behaves exactly like the back button.
            case android.R.id.home:

                onBackPressed();

                return true;

            case R.id.messageButton:

                // Opens the notification log only while unread messages exist and a number was
                // stored through "/RegisterMobile/".
                if (unreadMessages) {

                    String number = prefs.getString("number", "");

                    if (number.length() > 0) {
                        Intent intent = new Intent(this, DisplayUrl.class);

                        intent.putExtra("url", "https://" + siteUrl + "/mobile-page/notification-log/mobile/" + number);

                        startActivity(intent);
                    }
                }

                return true;

            case R.id.slideMenuButton:

                if (sideAppMenuList != null && sideAppMenuList.size() > 0) {

                    // Toggles the panel; the button does nothing when no enabled menu entries were
                    // loaded.
                    if (slideMenuLayout.getVisibility() == View.VISIBLE) {
                        closeSideMenu();
                    } else {
                        slideMenuLayout.setVisibility(View.VISIBLE);
                        slideMenuLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
                        greyView.setVisibility(View.VISIBLE);

                        // The activity title shows the menu label while open; closeSideMenu
                        // restores the page title.
                        setTitle(getString(R.string.menu));
                    }
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();
        // The inflated menu must contain both slideMenuButton and messageButton, as both are
        // looked up without null checks.
        menuInflater.inflate(R.menu.slide_menu, menu);

        Drawable drawable = menu.findItem(R.id.slideMenuButton).getIcon();

        if (drawable != null) {
            if (appTextColor != null && appTextColor.length() > 0) {
                drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(appTextColor), PorterDuff.Mode.SRC_IN));
            }
        }

        MenuItem messageItem = menu.findItem(R.id.messageButton);

        // The message item gets an ImageView action view so it can be animated and given its own
        // click listener.
        ImageView image = new ImageView(this);
        image.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.message, null));
        messageItem.setActionView(image);

        drawable = messageItem.getIcon();

        if (drawable != null) {

            if (unreadMessages) {

                if (appTextColor != null && appTextColor.length() > 0) {
                    drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(appTextColor), PorterDuff.Mode.SRC_IN));
                }

                // Fades from transparent to opaque over 1000 ms and back, repeating without end,
                // so the icon blinks while messages are unread.
                Animation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(1000);
                animation.setInterpolator(new LinearInterpolator());
                animation.setStartOffset(20);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(Animation.INFINITE);

                messageItem.getActionView().startAnimation(animation);

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String number = prefs.getString("number", "");

                        if (number.length() > 0) {
                            Intent intent = new Intent(DisplayUrl.this, DisplayUrl.class);

                            intent.putExtra("url", "https://" + siteUrl + "/mobile-page/notification-log/mobile/" + number);

                            startActivity(intent);
                        }
                    }
                });
            } else {
                // Without unread messages the icon gets the same colour as the action bar
                // background set in onCreate.
                if (appTopBarColor != null && appTopBarColor.length() > 0) {
                    drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(appTopBarColor), PorterDuff.Mode.SRC_IN));
                }
            }
        }
        return true;
    }

    /**
     * Restores the saved title only when one is set, then hides panel and overlay with the
     * slide-out animation.
     */
    private void closeSideMenu() {
        if (title != null && title.length() > 0) {
            setTitle(title);
        }

        slideMenuLayout.setVisibility(View.GONE);
        slideMenuLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
        greyView.setVisibility(View.GONE);
    }

    private int getScreenWidth() {
        int columnWidth;
        WindowManager wm = getWindowManager();

        // From API 30 the usable width is the window bounds minus left and right system bar
        // insets, e.g. 1080 px with no side insets stays 1080.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowMetrics metrics = wm.getCurrentWindowMetrics();
            // Gets all excluding insets
            final WindowInsets windowInsets = metrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

            int insetsWidth = insets.right + insets.left;

            final Rect bounds = metrics.getBounds();

            columnWidth = bounds.width() - insetsWidth;

        } else {
            final Display display = wm.getDefaultDisplay();
            final DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            columnWidth = outMetrics.widthPixels;
        }

        return columnWidth;
    }

    private Boolean haveLocationPermission() {

        Boolean permissionGiven = true;

        // Before API 23 permissions are granted at install time, so true is returned without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            permissionGiven = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }

        return permissionGiven;
    }

    private void askNotificationPermission() {
        // Notification permission exists only from API 33; the request is launched whenever it is
        // missing, whatever the rationale result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                } else {
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }
}
