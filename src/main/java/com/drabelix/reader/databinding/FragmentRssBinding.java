/*
 * Binds the fragment_rss layout, whose only required child is rss_list. inflate turns the layout
 * resource into views and passes the root to bind. bind finds the list and wraps it, together with
 * the root, in a holder of final fields. If the list is missing, bind throws a
 * NullPointerException naming the missing id.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

public final class FragmentRssBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rssList;

  private FragmentRssBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView rssList) {
    this.rootView = rootView;
    this.rssList = rssList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRssBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRssBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets it supply layout parameters without
    // attaching the root. The next step attaches only on request, and that needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_rss, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRssBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.rss_list;
      RecyclerView rssList = ViewBindings.findChildViewById(rootView, id);
      if (rssList == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout with another top-level type fails here
      // with ClassCastException.
      return new FragmentRssBinding((ConstraintLayout) rootView, rssList);
    }
    // For example, "Missing required view with ID: com.drabelix.reader:id/rss_list".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
