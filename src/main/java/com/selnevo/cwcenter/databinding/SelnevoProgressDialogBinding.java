/*
 * Binds the selnevo_progress_dialog layout: a RelativeLayout root with a ProgressBar and a
 * TextView. inflate passes the new root to bind, which looks up the ProgressBar first and the
 * TextView second. The binding is built only when both are found; otherwise bind throws a
 * NullPointerException that names the missing id.
 */
package com.selnevo.cwcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnevo.cwcenter.R;

/**
 * A view binding for the selnevo_progress_dialog layout.
 */
public final class SelnevoProgressDialogBinding implements ViewBinding {
    /**
     * getRoot returns this view. bind casts the root only when constructing, after both lookups,
     * so a wrong root type shows up only once both children exist.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ProgressBar pbSelnevo;

    @NonNull
    public final TextView tvSelnevoProgressBarMessage;

    private SelnevoProgressDialogBinding(@NonNull RelativeLayout rootView,
                                         @NonNull ProgressBar pbSelnevo,
                                         @NonNull TextView tvSelnevoProgressBarMessage) {
        this.rootView = rootView;
        this.pbSelnevo = pbSelnevo;
        this.tvSelnevoProgressBarMessage = tvSelnevoProgressBarMessage;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SelnevoProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The view is inflated with the parent but not attached, so the parent can still supply layout
     * params. It is then added when attachToParent is true, which requires a non-null parent.
     */
    @NonNull
    public static SelnevoProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.selnevo_progress_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SelnevoProgressDialogBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which goes into the error message.
        int id;
        // id is set before each lookup. If both views are absent, the break happens at pbSelnevo
        // and the message names that id, not tvSelnevoProgressBarMessage.
        missingId: {
            id = R.id.pbSelnevo;
            ProgressBar pbSelnevo = ViewBindings.findChildViewById(rootView, id);
            if (pbSelnevo == null) {
                break missingId;
            }

            id = R.id.tvSelnevoProgressBarMessage;
            TextView tvSelnevoProgressBarMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvSelnevoProgressBarMessage == null) {
                break missingId;
            }

            return new SelnevoProgressDialogBinding((RelativeLayout) rootView, pbSelnevo,
                    tvSelnevoProgressBarMessage);
        }
        // getResourceName turns the integer id into its "package:type/entry" name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
