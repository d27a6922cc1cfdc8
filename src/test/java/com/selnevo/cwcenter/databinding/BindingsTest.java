/*
 * Tests the generated view-binding classes for the app's layouts. One test inflates each binding
 * and checks its root, the ids of its fields and where some views sit in the tree. The other takes
 * a layout, removes one required view and expects bind to throw a NullPointerException whose
 * message carries that view's full resource name.
 */
package com.selnevo.cwcenter.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import com.selnevo.cwcenter.AppTest;
import com.selnevo.cwcenter.R;

import java.util.function.Function;

import org.junit.Test;

public class BindingsTest extends AppTest {

    private LayoutInflater inflater() {
        return LayoutInflater.from(new ContextThemeWrapper(app(), R.style.AppTheme));
    }

    @Test
    public void eachBindingInflatesAndBindsItsLayout() {
        LayoutInflater inflater = inflater();
        BrowserSideMenuBinding browser = BrowserSideMenuBinding.inflate(inflater);
        // The root the binding returns must be the same object as its field for the outer layout.
        assertSame(browser.getRoot(), browser.LinearLayout3);
        assertEquals(R.id.wvInformation, browser.wvInformation.getId());
        // Checking the parent proves the list is nested inside the slide menu layout, not merely
        // present.
        assertSame(browser.slideMenuLayout, browser.slideMenuList.getParent());

        ChangeSiteBinding changeSite = ChangeSiteBinding.inflate(inflater);
        assertSame(changeSite.getRoot(), changeSite.ScrollView1);
        assertSame(changeSite.LinearLayout2, changeSite.bChangeSite.getParent());
        assertEquals(R.id.etNewSite, changeSite.etNewSite.getId());
        assertEquals(R.id.tvCurrentSite, changeSite.tvCurrentSite.getId());

        assertNotNull(EmptyViewBinding.inflate(inflater).getRoot());

        SelnevoProgressDialogBinding progress = SelnevoProgressDialogBinding.inflate(inflater);
        assertEquals(R.id.pbSelnevo, progress.pbSelnevo.getId());
        assertEquals(R.id.tvSelnevoProgressBarMessage, progress.tvSelnevoProgressBarMessage.getId());

        assertEquals(R.id.product, SlideMenuItemBinding.inflate(inflater).product.getId());

        StartMenuListBinding start = StartMenuListBinding.inflate(inflater);
        assertSame(start.getRoot(), start.LinearLayout3);
        assertSame(start.LinearLayout1, start.stvMarquee.getParent());
        assertEquals(R.id.startMenuList, start.startMenuList.getId());
        assertEquals(R.id.gradientViewWhenSideMenu, start.gradientViewWhenSideMenu.getId());
    }

    @Test
    public void aLayoutWithoutARequiredViewNamesThatView() {
        // Each case removes one view the binding requires and passes the binding's static bind as
        // a method reference.
        assertMissing(R.layout.browser_side_menu, R.id.wvInformation, "wvInformation", BrowserSideMenuBinding::bind);
        assertMissing(R.layout.change_site, R.id.tvCurrentSite, "tvCurrentSite", ChangeSiteBinding::bind);
        assertMissing(R.layout.selnevo_progress_dialog, R.id.tvSelnevoProgressBarMessage, "tvSelnevoProgressBarMessage",
                SelnevoProgressDialogBinding::bind);
        assertMissing(R.layout.slide_menu_item, R.id.product, "product", SlideMenuItemBinding::bind);
        assertMissing(R.layout.start_menu_list, R.id.stvMarquee, "stvMarquee", StartMenuListBinding::bind);
    }

    /**
     * The layout is inflated without a parent, so root is the layout's own top view. The id must
     * name a view below the root: if it is missing or is the root itself, the removal throws
     * before bind is tried, outside the try.
     */
    private void assertMissing(int layout, int id, String name, Function<View, ?> bind) {
        View root = inflater().inflate(layout, null, false);
        View view = root.findViewById(id);
        ((ViewGroup) view.getParent()).removeView(view);
        try {
            bind.apply(root);
            // fail throws an AssertionError, which the catch does not take, so a bind that
            // succeeds without the view fails the test.
            fail("bound without " + name);
        } catch (NullPointerException e) {
            // The message has to name the removed view in the form package:id/name, for example
            // com.selnevo.cwcenter:id/product.
            assertEquals("Missing required view with ID: com.selnevo.cwcenter:id/" + name, e.getMessage());
        }
    }
}
