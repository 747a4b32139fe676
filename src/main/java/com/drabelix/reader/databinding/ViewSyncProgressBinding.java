/*
 * Gives typed access to the icon, number and progress views inside the view_sync_progress layout,
 * whose root is a ConstraintLayout. inflate builds the layout and then hands the root to bind.
 * bind collects the three children in turn and fails fast on the first one it cannot find.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.mackhartley.roundedprogressbar.RoundedProgressBar;

public final class ViewSyncProgressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView number;

  @NonNull
  public final RoundedProgressBar progress;

  private ViewSyncProgressBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
      @NonNull TextView number, @NonNull RoundedProgressBar progress) {
    this.rootView = rootView;
    this.icon = icon;
    this.number = number;
    this.progress = progress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSyncProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // A convenience overload: the root is created with no parent, so it stays detached and has no
    // parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSyncProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. If attachToParent is set, the root is added with addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_sync_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSyncProgressBinding bind(@NonNull View rootView) {
    int id;
    // Falling out of this block means a lookup returned null, and id then still holds the ID that
    // failed. For example, with icon present but number absent, the exception names number.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.number;
      TextView number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      id = R.id.progress;
      RoundedProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed. The root itself must be a ConstraintLayout,
      // or the cast fails.
      return new ViewSyncProgressBinding((ConstraintLayout) rootView, icon, number, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
