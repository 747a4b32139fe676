/*
 * Holds the two views of one background group row, a title and a nested RecyclerView, under a
 * LinearLayout root. inflate creates the row, and bind looks up the title first, then the list.
 * The first view that is absent ends binding with a NullPointerException carrying its resource
 * name; otherwise the private constructor stores both.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

/**
 * Binding for R.layout.item_background_group. One group of downloadable papers: its title over its list.
 */
public final class ItemBackgroundGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView backgroundGroupTitle;

  @NonNull
  public final RecyclerView backgroundList;

  private ItemBackgroundGroupBinding(@NonNull LinearLayout rootView, @NonNull TextView backgroundGroupTitle, @NonNull RecyclerView backgroundList) {
    this.rootView = rootView;
    this.backgroundGroupTitle = backgroundGroupTitle;
    this.backgroundList = backgroundList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBackgroundGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBackgroundGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent and attachToParent false, the row gets LayoutParams from that parent but is
    // not added to it.
    View root = inflater.inflate(R.layout.item_background_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBackgroundGroupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.background_group_title;
      TextView backgroundGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (backgroundGroupTitle == null) {
        break missingId;
      }

      id = R.id.background_list;
      // The checks run in this order, so if both views are absent, only background_group_title is
      // reported.
      RecyclerView backgroundList = ViewBindings.findChildViewById(rootView, id);
      if (backgroundList == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; a root of another type throws ClassCastException here,
      // after both lookups have passed.
      return new ItemBackgroundGroupBinding((LinearLayout) rootView, backgroundGroupTitle, backgroundList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
