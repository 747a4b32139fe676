/*
 * Inflates the activity_storage layout, whose root is a FrameLayout, and binds its single
 * storage_content child. With one lookup, bind checks it inline instead of through a labeled block
 * and throws with that id's name when it is absent.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

/**
 * {@link androidx.viewbinding.ViewBinding @ViewBinding } 实现类 获取视图对象
 */
public final class ActivityStorageBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout storageContent;

    private ActivityStorageBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout storageContent) {
        this.rootView = rootView;
        this.storageContent = storageContent;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityStorageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityStorageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // 仅仅处理inflate
        View root = inflater.inflate(R.layout.activity_storage, parent, false);
        // A true attachToParent requires a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityStorageBinding bind(@NonNull View rootView) {
        // 处理 绑定视图对象
        FrameLayout storageContent = ViewBindings.findChildViewById(rootView, R.id.storage_content);
        // Null means no descendant of the root carries storage_content; the root itself is not
        // searched.
        if (storageContent == null) {
            String missingId = rootView.getResources().getResourceName(R.id.storage_content);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root must be a FrameLayout, or this cast throws ClassCastException after the child
        // is found.
        return new ActivityStorageBinding((FrameLayout) rootView, storageContent);
    }
}
