package com.selnevo.cwcenter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnevo.cwcenter.AppTest;
import com.selnevo.cwcenter.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Checks ChangeSite, the screen that shows the stored site address and takes a new one. Each test
 * first runs a full start through AppTest so the site's colours are in the preferences. It then
 * builds ChangeSite with the title extra the side menu passes. Addresses are typed and the button
 * clicked, and the tests read the "site" preference, the latest AlertDialog and the next started
 * activity to see whether the address was saved at once or only after a dialog, and whether
 * MainActivity was started again.
 */
public class ChangeSiteTest extends AppTest {
    private ChangeSite activity;

    /** ChangeSite as the side menu opens it, with the colours the start stored. */
    @Before
    public void openFromTheSideMenu() throws Exception {
        startApp(data -> { });
        Intent fromMenu = new Intent(app(), ChangeSite.class).putExtra("title", "Change site");
        activity = Robolectric.buildActivity(ChangeSite.class, fromMenu).setup().get();
    }

    /**
     * Reads the first three children of a view's state-list background, each cast to
     * GradientDrawable with one solid colour. A background of another kind fails the cast, and so
     * fails the test.
     */
    private static int[] colours(View view) {
        DrawableContainer.DrawableContainerState state =
                (DrawableContainer.DrawableContainerState) view.getBackground().getConstantState();
        int[] colours = new int[3];
        for (int i = 0; i < 3; i++) {
            colours[i] = ((GradientDrawable) state.getChildren()[i]).getColor().getDefaultColor();
        }
        return colours;
    }

    /**
     * Idling after the click lets the dialog or activity start that the click posts take effect
     * before the test looks.
     */
    private void enter(String address) {
        ((EditText) activity.findViewById(R.id.etNewSite)).setText(address);
        activity.findViewById(R.id.bChangeSite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String startedActivity() {
        // Throws if nothing was started, because getComponent is called on a null Intent.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheCurrentSiteWithButtonsInTheStoredColours() {
        assertEquals("Change site", activity.getSupportActionBar().getTitle().toString());
        TextView current = activity.findViewById(R.id.tvCurrentSite);
        assertEquals("Current site: " + site.httpsSite(), current.getText().toString());
        Button button = activity.findViewById(R.id.bChangeSite);
        // The expected values are the colours the start stored from the site's answer, checked per
        // drawable child in order.
        assertEquals(0xFFFFFFFF, button.getCurrentTextColor());
        assertEquals(0xFF9E9E9E, colours(button)[0]);
        assertEquals(0xFFEF6C00, colours(button)[1]);
        assertEquals(0xFFF57C00, colours(button)[2]);
        int[] panel = colours(activity.findViewById(R.id.LinearLayout2));
        assertEquals(0xFF9E9E9E, panel[0]);
        assertEquals(0xFF1565C0, panel[1]);
        assertEquals(0xFF1E88E5, panel[2]);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) activity.findViewById(R.id.ScrollView1).getBackground()).getColor());

        // With no stored site the screen falls back to the built-in host. A fresh ChangeSite is
        // built so that the text is read again after the preference is gone.
        prefs().edit().remove("site").commit();
        current = Robolectric.buildActivity(ChangeSite.class).setup().get().findViewById(R.id.tvCurrentSite);
        assertEquals("Current site: sitehost.example", current.getText().toString());
    }

    @Test
    public void anAddressOfTheSiteIsSavedAtOnceAndTheAppStartsAgain() {
        enter("test.sitehost.example");
        // No dialog at all: an address under the site's host is saved straight away.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("test.sitehost.example", prefs().getString("site", ""));
        assertEquals(MainActivity.class.getName(), startedActivity());
    }

    @Test
    public void anyOtherAddressAsksFirst() {
        String old = prefs().getString("site", "");
        enter("other.example");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.site_format), shadowOf(dialog).getTitle().toString());
        // Cancel must leave the stored address as it was and start nothing.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(old, prefs().getString("site", ""));
        assertNull(shadowOf(activity).getNextStartedActivity());

        enter("other.example");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("other.example", prefs().getString("site", ""));
        assertEquals(MainActivity.class.getName(), startedActivity());

        // The last dialog is kept so the empty entry can be shown to bring up a new dialog rather
        // than pass silently.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        enter("");
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backStartsTheAppAgain() {
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), startedActivity());
    }
}
