/*
 * Wraps the empty_view layout, whose root RelativeLayout is the only view it refers to. inflate
 * builds that root and hands it to bind, which checks it for null and casts it.
 */
package com.selnevo.cwcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.selnevo.cwcenter.R;

/**
 * A view binding for the empty_view layout.
 */
public final class EmptyViewBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private EmptyViewBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The view is inflated against the parent without attaching, then added by hand when
     * attachToParent is true. That case needs a non-null parent.
     */
    @NonNull
    public static EmptyViewBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.empty_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EmptyViewBinding bind(@NonNull View rootView) {
        // Casting null would succeed, so this check is what stops a null root. It throws a
        // NullPointerException with the message "rootView" instead of storing null in the binding.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new EmptyViewBinding((RelativeLayout) rootView);
    }
}
