/*
 * Provides typed references to the window_reader_setting layout: a title, a GridRadioGroup, and
 * two MaterialRadioButtons for horizontal and vertical page turning. Instances come from inflate,
 * which inflates the layout and passes the root to bind, or from bind directly. bind finds the
 * group and each button separately by ID rather than through the group. It builds the object only
 * if all four views are present, so the public fields are never null on a returned instance.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.drabelix.reader.component.view.radioGroup.GridRadioGroup;
import com.drabelix.reader.component.view.shadow.FixShadowLayout;
import com.google.android.material.radiobutton.MaterialRadioButton;

public final class WindowReaderSettingBinding implements ViewBinding {
  @NonNull
  private final FixShadowLayout rootView;

  @NonNull
  public final GridRadioGroup turnPageModeGroup;

  @NonNull
  public final MaterialRadioButton turnPageModeHorizontal;

  @NonNull
  public final TextView turnPageModeTitle;

  @NonNull
  public final MaterialRadioButton turnPageModeVertical;

  private WindowReaderSettingBinding(@NonNull FixShadowLayout rootView,
      @NonNull GridRadioGroup turnPageModeGroup,
      @NonNull MaterialRadioButton turnPageModeHorizontal, @NonNull TextView turnPageModeTitle,
      @NonNull MaterialRadioButton turnPageModeVertical) {
    this.rootView = rootView;
    this.turnPageModeGroup = turnPageModeGroup;
    this.turnPageModeHorizontal = turnPageModeHorizontal;
    this.turnPageModeTitle = turnPageModeTitle;
    this.turnPageModeVertical = turnPageModeVertical;
  }

  @Override
  @NonNull
  public FixShadowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WindowReaderSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that creates the view tree with no parent, so nothing is attached until the caller
    // adds the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WindowReaderSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with the attach flag forced to false. addView then runs only for attachToParent
    // true, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.window_reader_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WindowReaderSettingBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the ID being searched for, so once a break leaves the block the exception can name
    // it. The order is group, horizontal button, title, vertical button. If both buttons are
    // missing, the horizontal one is reported.
    missingId: {
      id = R.id.turn_page_mode_group;
      GridRadioGroup turnPageModeGroup = ViewBindings.findChildViewById(rootView, id);
      if (turnPageModeGroup == null) {
        break missingId;
      }

      id = R.id.turn_page_mode_horizontal;
      MaterialRadioButton turnPageModeHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (turnPageModeHorizontal == null) {
        break missingId;
      }

      id = R.id.turn_page_mode_title;
      TextView turnPageModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (turnPageModeTitle == null) {
        break missingId;
      }

      id = R.id.turn_page_mode_vertical;
      MaterialRadioButton turnPageModeVertical = ViewBindings.findChildViewById(rootView, id);
      if (turnPageModeVertical == null) {
        break missingId;
      }

      // All four views exist here. The root is cast to FixShadowLayout, which throws
      // ClassCastException if the layout uses another root type.
      return new WindowReaderSettingBinding((FixShadowLayout) rootView, turnPageModeGroup,
          turnPageModeHorizontal, turnPageModeTitle, turnPageModeVertical);
    }
    // Converts the failed ID into its resource name so that the exception states which required
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
