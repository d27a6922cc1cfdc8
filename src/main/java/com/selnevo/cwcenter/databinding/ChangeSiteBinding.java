/*
 * Binds the change_site layout, whose root ScrollView contains a LinearLayout, a Button, an
 * EditText and a TextView. inflate passes the new root to bind. bind resolves each child by id and
 * builds the binding only once all four lookups succeed; otherwise it throws a
 * NullPointerException that names the first missing id. The ScrollView1 field and the root are one
 * object.
 */
package com.selnevo.cwcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnevo.cwcenter.R;

/**
 * A view binding for the change_site layout.
 */
public final class ChangeSiteBinding implements ViewBinding {
    /**
     * getRoot returns this view. bind casts the root to ScrollView, so a root of any other type
     * fails with a ClassCastException.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final LinearLayout LinearLayout2;

    /**
     * This is the same object as rootView, because bind fills both fields from the one cast root.
     */
    @NonNull
    public final ScrollView ScrollView1;

    @NonNull
    public final Button bChangeSite;

    @NonNull
    public final EditText etNewSite;

    @NonNull
    public final TextView tvCurrentSite;

    private ChangeSiteBinding(@NonNull ScrollView rootView,
                              @NonNull LinearLayout LinearLayout2, @NonNull ScrollView ScrollView1,
                              @NonNull Button bChangeSite, @NonNull EditText etNewSite,
                              @NonNull TextView tvCurrentSite) {
        this.rootView = rootView;
        this.LinearLayout2 = LinearLayout2;
        this.ScrollView1 = ScrollView1;
        this.bChangeSite = bChangeSite;
        this.etNewSite = etNewSite;
        this.tvCurrentSite = tvCurrentSite;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ChangeSiteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The view is inflated against the parent without attaching, then added only when
     * attachToParent is true. In that case parent must not be null; the one-argument overload
     * passes null together with false.
     */
    @NonNull
    public static ChangeSiteBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.change_site, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChangeSiteBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which goes into the error message.
        int id;
        // The lookups run in the order LinearLayout2, bChangeSite, etNewSite, tvCurrentSite. If
        // etNewSite and tvCurrentSite were both missing, the message would name etNewSite alone.
        missingId: {
            id = R.id.LinearLayout2;
            LinearLayout LinearLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (LinearLayout2 == null) {
                break missingId;
            }

            // This cast comes after the LinearLayout2 check. A root that is not a ScrollView and
            // also lacks LinearLayout2 therefore throws a NullPointerException rather than a
            // ClassCastException.
            ScrollView ScrollView1 = (ScrollView) rootView;

            id = R.id.bChangeSite;
            Button bChangeSite = ViewBindings.findChildViewById(rootView, id);
            if (bChangeSite == null) {
                break missingId;
            }

            id = R.id.etNewSite;
            EditText etNewSite = ViewBindings.findChildViewById(rootView, id);
            if (etNewSite == null) {
                break missingId;
            }

            id = R.id.tvCurrentSite;
            TextView tvCurrentSite = ViewBindings.findChildViewById(rootView, id);
            if (tvCurrentSite == null) {
                break missingId;
            }

            return new ChangeSiteBinding((ScrollView) rootView, LinearLayout2, ScrollView1,
                    bChangeSite, etNewSite, tvCurrentSite);
        }
        // The message ends with the full resource name of the id held at the break, such as one
        // ending in "id/bChangeSite".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
