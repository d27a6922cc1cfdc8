/*
 * Runs as a JUnit test but acts as a launcher. startApp brings up the local MobileApiServer with
 * its data unchanged, goes online and runs MainActivity until it starts a page. DisplayUrl is then
 * built on that page's Intent. The action bar title, the URL the WebView last loaded and each
 * side-menu entry are printed, and the drawn decor view is written out as a PNG.
 */
package com.selnevo.cwcenter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.selnevo.cwcenter.activities.DisplayUrl;
import com.selnevo.cwcenter.activities.adapters.SlideMenuAdapter;
import com.selnevo.cwcenter.activities.classes.AppMenu;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, not a test (README): does the host's part of starting the app against the site's
 * stand-in, then prints the start screen and saves a picture of it as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent page = startApp(data -> { });
        // A null page means await gave up after its 200 rounds, and the requests the site recorded
        // show how far the start got.
        if (page == null) {
            throw new AssertionError("MainActivity opened no page; the site's requests: " + site.requests());
        }
        // The activity is built from the very Intent MainActivity started, so it gets the same url
        // and title extras a real start passes.
        DisplayUrl screen = Robolectric.buildActivity(DisplayUrl.class, page).setup().get();

        System.out.println("Title: " + screen.getSupportActionBar().getTitle());
        System.out.println("Page:  " + shadowOf((WebView) screen.findViewById(R.id.wvInformation)).getLastLoadedUrl());
        ListView menu = screen.findViewById(R.id.slideMenuList);
        for (AppMenu item : ((SlideMenuAdapter) menu.getAdapter()).getItemList()) {
            System.out.println("Menu:  " + item.getDisplayName() + (item.getUrl().isEmpty() ? "" : " -> " + item.getUrl()));
        }

        // Idling runs pending main-looper work, such as layout, so the decor view has a real width
        // and height; createBitmap throws on a zero size.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View decor = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(picture));
        // The path is relative to the working directory of the run, and FileOutputStream fails if
        // the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/start-screen.png");
    }
}
