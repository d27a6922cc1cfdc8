/*
 * Holds typed references to the views of the browser_side_menu layout, built either by inflating
 * that layout or by binding a root that is already inflated. Both inflate overloads end in bind.
 * bind looks up each child by id in a fixed order and calls the private constructor only after
 * every lookup has returned a view. The root itself also serves as the LinearLayout3 field, so
 * both fields point to one RelativeLayout. If a child is missing, bind throws a
 * NullPointerException that names the first id it could not find.
 */
package com.selnevo.cwcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnevo.cwcenter.R;

/**
 * A view binding for the browser_side_menu layout.
 */
public final class BrowserSideMenuBinding implements ViewBinding {
    /**
     * getRoot returns this view. bind gets it by casting the root, so a root that is not a
     * RelativeLayout fails there with a ClassCastException.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * This is the same object as rootView, because bind assigns the cast root to both fields.
     */
    @NonNull
    public final RelativeLayout LinearLayout3;

    @NonNull
    public final View gradientViewWhenSideMenu;

    @NonNull
    public final RelativeLayout loadingPanel;

    @NonNull
    public final RelativeLayout slideMenuLayout;

    @NonNull
    public final ListView slideMenuList;

    /**
     * Like the other child fields, bind passes this in only after its lookup has come back
     * non-null.
     */
    @NonNull
    public final WebView wvInformation;

    private BrowserSideMenuBinding(@NonNull RelativeLayout rootView,
                                   @NonNull RelativeLayout LinearLayout3, @NonNull View gradientViewWhenSideMenu,
                                   @NonNull RelativeLayout loadingPanel, @NonNull RelativeLayout slideMenuLayout,
                                   @NonNull ListView slideMenuList, @NonNull WebView wvInformation) {
        this.rootView = rootView;
        this.LinearLayout3 = LinearLayout3;
        this.gradientViewWhenSideMenu = gradientViewWhenSideMenu;
        this.loadingPanel = loadingPanel;
        this.slideMenuLayout = slideMenuLayout;
        this.slideMenuList = slideMenuList;
        this.wvInformation = wvInformation;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BrowserSideMenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is inflated with attachToRoot false so the parent can still supply layout params,
     * and the view is then added by hand when attachToParent is set. That case needs a non-null
     * parent; the one-argument overload passes null only together with false.
     */
    @NonNull
    public static BrowserSideMenuBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.browser_side_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BrowserSideMenuBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which goes into the error message.
        int id;
        // The lookups run in the order gradientViewWhenSideMenu, loadingPanel, slideMenuLayout,
        // slideMenuList, wvInformation. For example, if loadingPanel and wvInformation are both
        // absent, the break happens at loadingPanel and the message names only that id.
        missingId: {
            // The root is used as LinearLayout3 directly instead of being looked up, because
            // findChildViewById searches only beneath the root.
            RelativeLayout LinearLayout3 = (RelativeLayout) rootView;
            id = R.id.gradientViewWhenSideMenu;
            View gradientViewWhenSideMenu = ViewBindings.findChildViewById(rootView, id);
            if (gradientViewWhenSideMenu == null) {
                break missingId;
            }

            id = R.id.loadingPanel;
            RelativeLayout loadingPanel = ViewBindings.findChildViewById(rootView, id);
            if (loadingPanel == null) {
                break missingId;
            }

            id = R.id.slideMenuLayout;
            RelativeLayout slideMenuLayout = ViewBindings.findChildViewById(rootView, id);
            if (slideMenuLayout == null) {
                break missingId;
            }

            id = R.id.slideMenuList;
            ListView slideMenuList = ViewBindings.findChildViewById(rootView, id);
            if (slideMenuList == null) {
                break missingId;
            }

            id = R.id.wvInformation;
            WebView wvInformation = ViewBindings.findChildViewById(rootView, id);
            if (wvInformation == null) {
                break missingId;
            }

            return new BrowserSideMenuBinding((RelativeLayout) rootView, LinearLayout3,
                    gradientViewWhenSideMenu, loadingPanel, slideMenuLayout, slideMenuList,
                    wvInformation);
        }
        // getResourceName gives the id in its "package:type/entry" form, so the message ends in
        // something like "id/loadingPanel".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
