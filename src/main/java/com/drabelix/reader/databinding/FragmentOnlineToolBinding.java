/*
 * Binds the online tool fragment layout. inflate builds R.layout.fragment_online_tool and passes
 * its root to bind, which finds the base_tool_bar ToolBarLayout and stores it beside the
 * ConstraintLayout root.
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

public final class FragmentOnlineToolBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ToolBarLayout baseToolBar;

  private FragmentOnlineToolBinding(@NonNull ConstraintLayout rootView,
      @NonNull ToolBarLayout baseToolBar) {
    this.rootView = rootView;
    this.baseToolBar = baseToolBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnlineToolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnlineToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only uses parent for layout params and never attaches. The addView below does
    // that, so attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.fragment_online_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnlineToolBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.base_tool_bar;
      ToolBarLayout baseToolBar = ViewBindings.findChildViewById(rootView, id);
      if (baseToolBar == null) {
        break missingId;
      }

      // A root other than ConstraintLayout makes this cast throw ClassCastException.
      return new FragmentOnlineToolBinding((ConstraintLayout) rootView, baseToolBar);
    }
    // Only reached when base_tool_bar is absent; the message uses its resolved name, e.g.
    // package:id/base_tool_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
