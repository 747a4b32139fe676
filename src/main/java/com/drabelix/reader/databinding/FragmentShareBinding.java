/*
 * Binds the fragment_share layout: three buttons and one RoundedProgressBar are held as final
 * public fields beside the private root. inflate inflates the layout and hands the root to bind.
 * bind finds the four views in a fixed order and throws a NullPointerException naming the first
 * missing id.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.mackhartley.roundedprogressbar.RoundedProgressBar;

public final class FragmentShareBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button uploadBook;

  @NonNull
  public final Button uploadFont;

  @NonNull
  public final RoundedProgressBar uploadProgress;

  @NonNull
  public final Button uploadStyle;

  /**
   * Private; arguments arrive from bind already checked for null.
   */
  private FragmentShareBinding(@NonNull ConstraintLayout rootView, @NonNull Button uploadBook,
      @NonNull Button uploadFont, @NonNull RoundedProgressBar uploadProgress,
      @NonNull Button uploadStyle) {
    this.rootView = rootView;
    this.uploadBook = uploadBook;
    this.uploadFont = uploadFont;
    this.uploadProgress = uploadProgress;
    this.uploadStyle = uploadStyle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only supplies layout params and bind receives the
    // layout's own root.
    View root = inflater.inflate(R.layout.fragment_share, parent, false);
    // A null parent with attachToParent true throws on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // id always holds the id of the latest lookup. For example, a missing upload_progress breaks
    // at the third step, with id set to R.id.upload_progress.
    missingId: {
      id = R.id.upload_book;
      Button uploadBook = ViewBindings.findChildViewById(rootView, id);
      if (uploadBook == null) {
        break missingId;
      }

      id = R.id.upload_font;
      Button uploadFont = ViewBindings.findChildViewById(rootView, id);
      if (uploadFont == null) {
        break missingId;
      }

      id = R.id.upload_progress;
      RoundedProgressBar uploadProgress = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgress == null) {
        break missingId;
      }

      id = R.id.upload_style;
      Button uploadStyle = ViewBindings.findChildViewById(rootView, id);
      if (uploadStyle == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout root is not a ConstraintLayout.
      return new FragmentShareBinding((ConstraintLayout) rootView, uploadBook, uploadFont,
          uploadProgress, uploadStyle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
