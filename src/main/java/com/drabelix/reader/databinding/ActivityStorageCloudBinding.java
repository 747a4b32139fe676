/*
 * Binds the activity_storage_cloud layout to typed fields. inflate builds the view tree and hands
 * its root to bind, which finds the one RecyclerView and wraps it with the root in a holder of
 * final fields, or throws if the list is absent.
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

public final class ActivityStorageCloudBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView cloudBookList;

  private ActivityStorageCloudBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView cloudBookList) {
    this.rootView = rootView;
    this.cloudBookList = cloudBookList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStorageCloudBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStorageCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly, so parent only supplies layout parameters and attachment
    // happens below. If attachToParent is true while parent is null, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_storage_cloud, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStorageCloudBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup jump to the throw below, with id still holding the
    // view that was not found.
    missingId: {
      id = R.id.cloud_book_list;
      RecyclerView cloudBookList = ViewBindings.findChildViewById(rootView, id);
      if (cloudBookList == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityStorageCloudBinding((ConstraintLayout) rootView, cloudBookList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
