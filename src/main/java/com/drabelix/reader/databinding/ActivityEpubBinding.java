/*
 * Inflates the activity_epub layout and keeps typed references to four FrameLayout children of its
 * ConstraintLayout root. Both inflate overloads end in bind, which looks up each child by id in a
 * fixed order. It either returns a binding whose fields never change or throws naming the first id
 * it could not find. Instances come only from bind, since the constructor is private.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

/**
 * {@link androidx.viewbinding.ViewBinding @ViewBinding } 实现类 获取视图对象
 */
public final class ActivityEpubBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the inflated view itself, not one of the looked-up children.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout bookViewer;

    @NonNull
    public final FrameLayout playContainer;

    @NonNull
    public final FrameLayout tableOfContents;

    @NonNull
    public final FrameLayout toolBar;

    private ActivityEpubBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout bookViewer,
            @NonNull FrameLayout playContainer, @NonNull FrameLayout tableOfContents,
            @NonNull FrameLayout toolBar) {
        this.rootView = rootView;
        this.bookViewer = bookViewer;
        this.playContainer = playContainer;
        this.tableOfContents = tableOfContents;
        this.toolBar = toolBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityEpubBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityEpubBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // 仅仅处理inflate
        View root = inflater.inflate(R.layout.activity_epub, parent, false);
        // The layout was inflated with attachToParent false so that adding happens here, while
        // parent still supplies layout params during inflation. Passing true requires a non-null
        // parent, as addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityEpubBinding bind(@NonNull View rootView) {
        // 处理 绑定视图对象
        int id;
        // Each failed lookup breaks out of this labeled block to the shared error path below, and
        // id still holds the id that failed. Lookups run in this order, so when several views are
        // absent only the first is reported; with both book_viewer and tool_bar missing,
        // book_viewer is named.
        missingId:
        {
            id = R.id.book_viewer;
            FrameLayout bookViewer = ViewBindings.findChildViewById(rootView, id);
            if (bookViewer == null) {
                break missingId;
            }

            id = R.id.play_container;
            FrameLayout playContainer = ViewBindings.findChildViewById(rootView, id);
            if (playContainer == null) {
                break missingId;
            }

            id = R.id.table_of_contents;
            FrameLayout tableOfContents = ViewBindings.findChildViewById(rootView, id);
            if (tableOfContents == null) {
                break missingId;
            }

            id = R.id.tool_bar;
            FrameLayout toolBar = ViewBindings.findChildViewById(rootView, id);
            if (toolBar == null) {
                break missingId;
            }

            return new ActivityEpubBinding((ConstraintLayout) rootView, bookViewer, playContainer,
                    tableOfContents, toolBar);
        }
        // The numeric id becomes its resource name for the message, so a missing tool_bar reports
        // the name of R.id.tool_bar rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
