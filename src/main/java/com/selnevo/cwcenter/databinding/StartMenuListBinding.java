/*
 * Binds the start_menu_list layout: a RelativeLayout root that contains a LinearLayout, a gradient
 * View, a side-menu RelativeLayout with its ListView, a second ListView and a ScrollTextView.
 * inflate hands its new root to bind, which resolves each child by id in a fixed order. The
 * binding is constructed only once all six lookups succeed. The LinearLayout3 field is the root
 * itself. A missing child ends bind with a NullPointerException that names the first id not found.
 */
package com.selnevo.cwcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnevo.cwcenter.R;
import com.selnevo.cwcenter.activities.classes.ScrollTextView;

/**
 * A view binding for the start_menu_list layout.
 */
public final class StartMenuListBinding implements ViewBinding {
    /**
     * getRoot returns this view. bind sets it by casting the root, so a root that is not a
     * RelativeLayout fails with a ClassCastException.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout LinearLayout1;

    /**
     * This is the same object as rootView, because bind casts the root and assigns it to both
     * fields.
     */
    @NonNull
    public final RelativeLayout LinearLayout3;

    @NonNull
    public final View gradientViewWhenSideMenu;

    @NonNull
    public final RelativeLayout slideMenuLayout;

    @NonNull
    public final ListView slideMenuList;

    @NonNull
    public final ListView startMenuList;

    /**
     * findChildViewById is generic, so the result is cast to ScrollTextView when it is assigned. A
     * view with this id but a different class would fail with a ClassCastException rather than
     * with the missing-view error.
     */
    @NonNull
    public final ScrollTextView stvMarquee;

    private StartMenuListBinding(@NonNull RelativeLayout rootView,
                                 @NonNull LinearLayout LinearLayout1,
                                 @NonNull RelativeLayout LinearLayout3,
                                 @NonNull View gradientViewWhenSideMenu,
                                 @NonNull RelativeLayout slideMenuLayout,
                                 @NonNull ListView slideMenuList,
                                 @NonNull ListView startMenuList,
                                 @NonNull ScrollTextView stvMarquee) {
        this.rootView = rootView;
        this.LinearLayout1 = LinearLayout1;
        this.LinearLayout3 = LinearLayout3;
        this.gradientViewWhenSideMenu = gradientViewWhenSideMenu;
        this.slideMenuLayout = slideMenuLayout;
        this.slideMenuList = slideMenuList;
        this.startMenuList = startMenuList;
        this.stvMarquee = stvMarquee;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StartMenuListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The view is inflated against the parent without attaching, then added by hand when
     * attachToParent is true. That case needs a non-null parent.
     */
    @NonNull
    public static StartMenuListBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.start_menu_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StartMenuListBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which goes into the error message.
        int id;
        // The lookups run in the order LinearLayout1, gradientViewWhenSideMenu, slideMenuLayout,
        // slideMenuList, startMenuList, stvMarquee. For example, if slideMenuList and stvMarquee
        // are both absent, bind stops at slideMenuList and the message names only it.
        missingId: {
            id = R.id.LinearLayout1;
            LinearLayout LinearLayout1 = ViewBindings.findChildViewById(rootView, id);
            if (LinearLayout1 == null) {
                break missingId;
            }

            // The root is cast here instead of being looked up, because the search covers only its
            // children. Since this comes after the LinearLayout1 check, a wrong root type that
            // also lacks LinearLayout1 reports the missing view first.
            RelativeLayout LinearLayout3 = (RelativeLayout) rootView;

            id = R.id.gradientViewWhenSideMenu;
            View gradientViewWhenSideMenu = ViewBindings.findChildViewById(rootView, id);
            if (gradientViewWhenSideMenu == null) {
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

            id = R.id.startMenuList;
            ListView startMenuList = ViewBindings.findChildViewById(rootView, id);
            if (startMenuList == null) {
                break missingId;
            }

            id = R.id.stvMarquee;
            ScrollTextView stvMarquee = ViewBindings.findChildViewById(rootView, id);
            if (stvMarquee == null) {
                break missingId;
            }

            return new StartMenuListBinding((RelativeLayout) rootView, LinearLayout1, LinearLayout3,
                    gradientViewWhenSideMenu, slideMenuLayout, slideMenuList, startMenuList, stvMarquee);
        }
        // The message ends with the full resource name of the id held at the break, such as one
        // ending in "id/startMenuList".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
