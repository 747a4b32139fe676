/*
 * Binds the include_reader_seek_bar layout, whose root must be a ConstraintLayout holding a
 * NiftySlider under seek_bar. The inflate methods inflate the layout and pass its root to bind,
 * which performs the single lookup and throws if the slider is absent.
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
import com.litao.slider.NiftySlider;

public final class IncludeReaderSeekBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NiftySlider seekBar;

  private IncludeReaderSeekBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull NiftySlider seekBar) {
    this.rootView = rootView;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeReaderSeekBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeReaderSeekBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only; the root is added by hand below when attachToParent
    // is true, and in that case parent must be non-null.
    View root = inflater.inflate(R.layout.include_reader_seek_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeReaderSeekBarBinding bind(@NonNull View rootView) {
    // With one lookup there is no labeled block: the ID is already known, so the failure message
    // is built from R.id.seek_bar directly.
    NiftySlider seekBar = ViewBindings.findChildViewById(rootView, R.id.seek_bar);
    if (seekBar == null) {
      String missingId = rootView.getResources().getResourceName(R.id.seek_bar);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new IncludeReaderSeekBarBinding((ConstraintLayout) rootView, seekBar);
  }
}
