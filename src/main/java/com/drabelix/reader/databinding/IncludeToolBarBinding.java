/*
 * Binds the include_tool_bar layout: two divider views, two LinearLayouts each paired with a
 * ConstraintLayout ending in Bg, and the root itself exposed a second time as
 * includeButtonsScrollView. inflate produces the tree and hands it to bind. bind looks the views
 * up in field order and throws a NullPointerException naming the first missing ID.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

public final class IncludeToolBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dividingLineOne;

  @NonNull
  public final View dividingLineTwo;

  /**
   * Refers to the same object as rootView; bind assigns it from the root instead of looking it up.
   */
  @NonNull
  public final ConstraintLayout includeButtonsScrollView;

  @NonNull
  public final LinearLayout level1;

  @NonNull
  public final ConstraintLayout level1Bg;

  @NonNull
  public final LinearLayout level2;

  @NonNull
  public final ConstraintLayout level2Bg;

  private IncludeToolBarBinding(@NonNull ConstraintLayout rootView, @NonNull View dividingLineOne,
      @NonNull View dividingLineTwo, @NonNull ConstraintLayout includeButtonsScrollView,
      @NonNull LinearLayout level1, @NonNull ConstraintLayout level1Bg,
      @NonNull LinearLayout level2, @NonNull ConstraintLayout level2Bg) {
    this.rootView = rootView;
    this.dividingLineOne = dividingLineOne;
    this.dividingLineTwo = dividingLineTwo;
    this.includeButtonsScrollView = includeButtonsScrollView;
    this.level1 = level1;
    this.level1Bg = level1Bg;
    this.level2 = level2;
    this.level2Bg = level2Bg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeToolBarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater drops the root's own layout attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeToolBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the returned view is the layout's root even when a parent is
    // given; with attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.include_tool_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeToolBarBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one ends in the exception below.
    int id;
    missingId: {
      id = R.id.dividing_line_one;
      View dividingLineOne = ViewBindings.findChildViewById(rootView, id);
      if (dividingLineOne == null) {
        break missingId;
      }

      id = R.id.dividing_line_two;
      View dividingLineTwo = ViewBindings.findChildViewById(rootView, id);
      if (dividingLineTwo == null) {
        break missingId;
      }

      // The root needs no lookup, because findChildViewById searches only below the view it is
      // given, so an ID on the root itself would never match; id is left as is since this step has
      // no break.
      ConstraintLayout includeButtonsScrollView = (ConstraintLayout) rootView;

      id = R.id.level_1;
      LinearLayout level1 = ViewBindings.findChildViewById(rootView, id);
      if (level1 == null) {
        break missingId;
      }

      id = R.id.level_1_bg;
      ConstraintLayout level1Bg = ViewBindings.findChildViewById(rootView, id);
      if (level1Bg == null) {
        break missingId;
      }

      id = R.id.level_2;
      LinearLayout level2 = ViewBindings.findChildViewById(rootView, id);
      if (level2 == null) {
        break missingId;
      }

      id = R.id.level_2_bg;
      ConstraintLayout level2Bg = ViewBindings.findChildViewById(rootView, id);
      if (level2Bg == null) {
        break missingId;
      }

      // rootView is cast again here and passed separately from includeButtonsScrollView, so both
      // fields end up holding the same instance.
      return new IncludeToolBarBinding((ConstraintLayout) rootView, dividingLineOne, dividingLineTwo,
          includeButtonsScrollView, level1, level1Bg, level2, level2Bg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
