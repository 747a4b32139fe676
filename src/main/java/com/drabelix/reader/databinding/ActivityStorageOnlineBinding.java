/*
 * Binds the activity_storage_online layout under a ConstraintLayout root: a search bar, a text
 * input, classification and type entries (each with a ConstraintLayout, a TextView tip and an
 * ImageView icon), a book RecyclerView and a SpringView. inflate inflates detached, attaches to
 * parent on request, and passes the root to bind. bind looks the ten views up in a fixed order and
 * builds the holder only when all are present. Otherwise it throws with the resource name of the
 * first one missing.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.google.android.material.textfield.TextInputEditText;
import com.liaoinstan.springview.widget.SpringView;

public final class ActivityStorageOnlineBinding implements ViewBinding {
  /**
   * Exposed through getRoot. The ten public fields are set once in the private constructor and
   * never reassigned.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView classificationTip;

  @NonNull
  public final ImageView classificationTipIcon;

  @NonNull
  public final TextInputEditText input;

  @NonNull
  public final RecyclerView lryBookList;

  @NonNull
  public final ConstraintLayout searchBar;

  @NonNull
  public final ConstraintLayout searchClassification;

  @NonNull
  public final ConstraintLayout searchType;

  @NonNull
  public final SpringView springView;

  @NonNull
  public final TextView typeTip;

  @NonNull
  public final ImageView typeTipIcon;

  /**
   * Parameter order matches the lookup order in bind.
   */
  private ActivityStorageOnlineBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView classificationTip, @NonNull ImageView classificationTipIcon,
      @NonNull TextInputEditText input, @NonNull RecyclerView lryBookList,
      @NonNull ConstraintLayout searchBar, @NonNull ConstraintLayout searchClassification,
      @NonNull ConstraintLayout searchType, @NonNull SpringView springView,
      @NonNull TextView typeTip, @NonNull ImageView typeTipIcon) {
    this.rootView = rootView;
    this.classificationTip = classificationTip;
    this.classificationTipIcon = classificationTipIcon;
    this.input = input;
    this.lryBookList = lryBookList;
    this.searchBar = searchBar;
    this.searchClassification = searchClassification;
    this.searchType = searchType;
    this.springView = springView;
    this.typeTip = typeTip;
    this.typeTipIcon = typeTipIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStorageOnlineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStorageOnlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself, and parent, if any,
    // supplies layout parameters. addView then attaches the root, throwing NullPointerException if
    // attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.activity_storage_online, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStorageOnlineBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each of the ten lookups, so the break leaves the failing id behind.
    // For example, if search_type is missing, the message names search_type even when type_tip and
    // type_tip_icon are absent as well.
    missingId: {
      id = R.id.classification_tip;
      TextView classificationTip = ViewBindings.findChildViewById(rootView, id);
      if (classificationTip == null) {
        break missingId;
      }

      id = R.id.classification_tip_icon;
      // The generic lookup casts to ImageView on assignment, so a different view class under this
      // id throws ClassCastException, not the missing-view error.
      ImageView classificationTipIcon = ViewBindings.findChildViewById(rootView, id);
      if (classificationTipIcon == null) {
        break missingId;
      }

      id = R.id.input;
      TextInputEditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.lry_book_list;
      RecyclerView lryBookList = ViewBindings.findChildViewById(rootView, id);
      if (lryBookList == null) {
        break missingId;
      }

      id = R.id.search_bar;
      ConstraintLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.search_classification;
      ConstraintLayout searchClassification = ViewBindings.findChildViewById(rootView, id);
      if (searchClassification == null) {
        break missingId;
      }

      id = R.id.search_type;
      ConstraintLayout searchType = ViewBindings.findChildViewById(rootView, id);
      if (searchType == null) {
        break missingId;
      }

      id = R.id.spring_view;
      SpringView springView = ViewBindings.findChildViewById(rootView, id);
      if (springView == null) {
        break missingId;
      }

      id = R.id.type_tip;
      TextView typeTip = ViewBindings.findChildViewById(rootView, id);
      if (typeTip == null) {
        break missingId;
      }

      id = R.id.type_tip_icon;
      ImageView typeTipIcon = ViewBindings.findChildViewById(rootView, id);
      if (typeTipIcon == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all ten children have been found.
      return new ActivityStorageOnlineBinding((ConstraintLayout) rootView, classificationTip,
          classificationTipIcon, input, lryBookList, searchBar, searchClassification, searchType,
          springView, typeTip, typeTipIcon);
    }
    // getResourceName gives a name of the form package:id/entry, which is appended to the fixed
    // prefix to build the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
