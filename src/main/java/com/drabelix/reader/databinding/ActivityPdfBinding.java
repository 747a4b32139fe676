/*
 * Inflates the activity_pdf layout and binds a PdfView and a FrameLayout under its
 * ConstraintLayout root. bind fails with the name of the first id it cannot find.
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
import com.drabelix.reader.component.view.pdf.PdfView;

/**
 * {@link androidx.viewbinding.ViewBinding @ViewBinding } 实现类 获取视图对象
 */
public final class ActivityPdfBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Shares the book_viewer id with the epub layout's FrameLayout, but here the found view is
     * cast to PdfView, so this layout must declare that class under the id.
     */
    @NonNull
    public final PdfView bookViewer;

    @NonNull
    public final FrameLayout tableOfContents;

    private ActivityPdfBinding(@NonNull ConstraintLayout rootView, @NonNull PdfView bookViewer,
            @NonNull FrameLayout tableOfContents) {
        this.rootView = rootView;
        this.bookViewer = bookViewer;
        this.tableOfContents = tableOfContents;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPdfBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPdfBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // 仅仅处理inflate
        View root = inflater.inflate(R.layout.activity_pdf, parent, false);
        // attachToParent true needs a non-null parent, since addView is called on it after
        // inflation.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPdfBinding bind(@NonNull View rootView) {
        // 处理 绑定视图对象
        int id;
        // Lookups run book_viewer first, then table_of_contents; a break leaves id on whichever
        // failed, and the code after the block names it.
        missingId:
        {
            id = R.id.book_viewer;
            PdfView bookViewer = ViewBindings.findChildViewById(rootView, id);
            if (bookViewer == null) {
                break missingId;
            }

            id = R.id.table_of_contents;
            FrameLayout tableOfContents = ViewBindings.findChildViewById(rootView, id);
            if (tableOfContents == null) {
                break missingId;
            }

            // Casting here means a non-ConstraintLayout root throws ClassCastException only after
            // both children are found.
            return new ActivityPdfBinding((ConstraintLayout) rootView, bookViewer, tableOfContents);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
