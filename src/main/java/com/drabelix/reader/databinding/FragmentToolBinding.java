/*
 * Wraps the fragment_tool layout, whose only bound child is a ToolBarLayout found under
 * base_tool_bar. inflate builds the layout and calls bind, which returns the binding or throws a
 * NullPointerException naming base_tool_bar if that view is absent.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.drabelix.reader.component.view.layout.ToolBarLayout;

public final class FragmentToolBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ToolBarLayout baseToolBar;

  private FragmentToolBinding(@NonNull ConstraintLayout rootView,
      @NonNull ToolBarLayout baseToolBar) {
    this.rootView = rootView;
    this.baseToolBar = baseToolBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Same root object that bind received.
    return rootView;
  }

  @NonNull
  public static FragmentToolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so bind gets the layout's own root, while a given parent
    // still supplies its layout params.
    View root = inflater.inflate(R.layout.fragment_tool, parent, false);
    // attachToParent true with a null parent makes addView throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentToolBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.base_tool_bar;
      ToolBarLayout baseToolBar = ViewBindings.findChildViewById(rootView, id);
      if (baseToolBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the layout root is a ConstraintLayout.
      return new FragmentToolBinding((ConstraintLayout) rootView, baseToolBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
