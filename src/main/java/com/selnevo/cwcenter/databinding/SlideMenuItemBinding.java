/*
 * Binds the slide_menu_item layout, a RelativeLayout root with one TextView kept as product.
 * inflate passes its new root to bind. bind finds that TextView by id and either returns the
 * binding or throws a NullPointerException naming the id.
 */
package com.selnevo.cwcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnevo.cwcenter.R;

/**
 * A view binding for the slide_menu_item layout.
 */
public final class SlideMenuItemBinding implements ViewBinding {
    /**
     * getRoot returns this view. It comes from casting the root in bind, so a root of another type
     * causes a ClassCastException.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView product;

    private SlideMenuItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView product) {
        this.rootView = rootView;
        this.product = product;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SlideMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The view is inflated without attaching and then added to the parent only when attachToParent
     * is true. That requires a non-null parent, which the one-argument overload never combines
     * with true.
     */
    @NonNull
    public static SlideMenuItemBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.slide_menu_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SlideMenuItemBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which goes into the error message.
        int id;
        // There is only one lookup, so a break here always means product was absent, and the
        // message always ends with that id's resource name.
        missingId: {
            id = R.id.product;
            TextView product = ViewBindings.findChildViewById(rootView, id);
            if (product == null) {
                break missingId;
            }

            return new SlideMenuItemBinding((RelativeLayout) rootView, product);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
