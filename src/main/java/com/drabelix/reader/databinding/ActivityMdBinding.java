/*
 * Inflates the activity_md layout and binds three views under its ConstraintLayout root: an
 * editable text field, an MdWebView and an image view. bind looks them up in order and throws with
 * the first missing id, so a returned binding has all three set.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.drabelix.reader.ui.common.agentweb.MdWebView;
import com.google.android.material.textfield.TextInputEditText;

/**
 * {@link androidx.viewbinding.ViewBinding @ViewBinding } 实现类 获取视图对象
 */
public final class ActivityMdBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextInputEditText mdEditView;

    @NonNull
    public final MdWebView mdReadView;

    @NonNull
    public final ImageView typeChangeIcon;

    /**
     * Private; instances are built only by bind once every lookup has succeeded.
     */
    private ActivityMdBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextInputEditText mdEditView, @NonNull MdWebView mdReadView,
            @NonNull ImageView typeChangeIcon) {
        this.rootView = rootView;
        this.mdEditView = mdEditView;
        this.mdReadView = mdReadView;
        this.typeChangeIcon = typeChangeIcon;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMdBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // 仅仅处理inflate
        View root = inflater.inflate(R.layout.activity_md, parent, false);
        // Inflation never attaches; attaching happens here when asked, which requires a non-null
        // parent because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMdBinding bind(@NonNull View rootView) {
        // 处理 绑定视图对象
        int id;
        // A break from this block skips the return and leaves id holding the failed lookup for the
        // message below.
        missingId:
        {
            id = R.id.md_edit_view;
            TextInputEditText mdEditView = ViewBindings.findChildViewById(rootView, id);
            if (mdEditView == null) {
                break missingId;
            }

            id = R.id.md_read_view;
            // The generic lookup casts to MdWebView on assignment, so a view with this id of
            // another class throws ClassCastException rather than the missing-id error.
            MdWebView mdReadView = ViewBindings.findChildViewById(rootView, id);
            if (mdReadView == null) {
                break missingId;
            }

            id = R.id.type_change_icon;
            ImageView typeChangeIcon = ViewBindings.findChildViewById(rootView, id);
            if (typeChangeIcon == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws after all lookups succeed.
            return new ActivityMdBinding((ConstraintLayout) rootView, mdEditView, mdReadView,
                    typeChangeIcon);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
