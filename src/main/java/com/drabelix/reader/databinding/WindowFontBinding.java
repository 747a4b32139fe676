/*
 * Binds the window_font layout, exposing an import button, a swipeable font list, a size bar with
 * its slider, and a title. Callers obtain an instance from inflate or bind, and each inflate call
 * passes its newly created root to bind. bind resolves the five child IDs one after another and
 * aborts with an exception on the first absent one. Any instance it returns therefore has every
 * field set, and its root is a FixShadowLayout.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.drabelix.reader.component.view.shadow.FixShadowLayout;
import com.litao.slider.NiftySlider;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public final class WindowFontBinding implements ViewBinding {
  @NonNull
  private final FixShadowLayout rootView;

  @NonNull
  public final Button fontImport;

  @NonNull
  public final SwipeRecyclerView fontList;

  @NonNull
  public final ConstraintLayout fontSizeBar;

  @NonNull
  public final NiftySlider seekBar;

  @NonNull
  public final TextView title;

  private WindowFontBinding(@NonNull FixShadowLayout rootView, @NonNull Button fontImport,
      @NonNull SwipeRecyclerView fontList, @NonNull ConstraintLayout fontSizeBar,
      @NonNull NiftySlider seekBar, @NonNull TextView title) {
    this.rootView = rootView;
    this.fontImport = fontImport;
    this.fontList = fontList;
    this.fontSizeBar = fontSizeBar;
    this.seekBar = seekBar;
    this.title = title;
  }

  @Override
  @NonNull
  public FixShadowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WindowFontBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates the layout without a parent, so the returned root is not yet part of any hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WindowFontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, the root is added to parent afterwards through addView, so parent
    // must not be null in that case.
    View root = inflater.inflate(R.layout.window_font, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WindowFontBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block replaces a separate null check and throw for each view. Any break skips
    // the constructor and goes to the single throw, with id left at the failed lookup. For
    // example, if only seek_bar is missing, font_import, font_list and font_size_bar are found
    // first, and the message names seek_bar.
    missingId: {
      id = R.id.font_import;
      Button fontImport = ViewBindings.findChildViewById(rootView, id);
      if (fontImport == null) {
        break missingId;
      }

      id = R.id.font_list;
      SwipeRecyclerView fontList = ViewBindings.findChildViewById(rootView, id);
      if (fontList == null) {
        break missingId;
      }

      id = R.id.font_size_bar;
      ConstraintLayout fontSizeBar = ViewBindings.findChildViewById(rootView, id);
      if (fontSizeBar == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      NiftySlider seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all five lookups returned views. The cast requires the layout root to be
      // a FixShadowLayout.
      return new WindowFontBinding((FixShadowLayout) rootView, fontImport, fontList, fontSizeBar,
          seekBar, title);
    }
    // getResourceName gives the full resource name, which makes the exception message point at the
    // exact layout ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
