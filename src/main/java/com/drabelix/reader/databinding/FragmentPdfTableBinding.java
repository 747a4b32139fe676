/*
 * Binds the views of the fragment_pdf_table layout. inflate builds the layout from resources and
 * hands its root to bind. bind finds the quit image, the table_of_contents list and the top bar
 * among the root's children and keeps them in final fields. bind can also be called on its own for
 * a view inflated elsewhere. The first required view that cannot be found stops the lookup and is
 * reported as a NullPointerException naming its resource.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

public final class FragmentPdfTableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnQuit;

  @NonNull
  public final RecyclerView tableOfContents;

  @NonNull
  public final ConstraintLayout topBar;

  private FragmentPdfTableBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnQuit,
      @NonNull RecyclerView tableOfContents, @NonNull ConstraintLayout topBar) {
    this.rootView = rootView;
    this.btnQuit = btnQuit;
    this.tableOfContents = tableOfContents;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPdfTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPdfTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false, so it only supplies layout parameters for the
    // root. Attaching, if asked for, happens on the next line, and that step fails if parent is
    // null.
    View root = inflater.inflate(R.layout.fragment_pdf_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPdfTableBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_quit;
      ImageView btnQuit = ViewBindings.findChildViewById(rootView, id);
      if (btnQuit == null) {
        break missingId;
      }

      id = R.id.table_of_contents;
      RecyclerView tableOfContents = ViewBindings.findChildViewById(rootView, id);
      if (tableOfContents == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The cast assumes the layout's top-level view is a ConstraintLayout; any other root type
      // makes this throw a ClassCastException.
      return new FragmentPdfTableBinding((ConstraintLayout) rootView, btnQuit, tableOfContents,
          topBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
