/*
 * Links the window_padding_size layout to eight typed fields: a TextView and a NiftySlider for
 * each of the bottom, end, start and top sides. Code that needs the window calls inflate, which in
 * turn calls bind on the new root. It can also call bind on a root it already holds. bind performs
 * eight lookups in a fixed order and constructs the binding only when all succeed. The first
 * absent view stops the chain and produces an exception with its resource name.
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
import com.drabelix.reader.component.view.shadow.FixShadowLayout;
import com.litao.slider.NiftySlider;

public final class WindowPaddingSizeBinding implements ViewBinding {
  @NonNull
  private final FixShadowLayout rootView;

  @NonNull
  public final TextView paddingBottom;

  @NonNull
  public final NiftySlider paddingBottomSeekBar;

  @NonNull
  public final TextView paddingEnd;

  @NonNull
  public final NiftySlider paddingEndSeekBar;

  @NonNull
  public final TextView paddingStart;

  @NonNull
  public final NiftySlider paddingStartSeekBar;

  @NonNull
  public final TextView paddingTop;

  @NonNull
  public final NiftySlider paddingTopSeekBar;

  private WindowPaddingSizeBinding(@NonNull FixShadowLayout rootView,
      @NonNull TextView paddingBottom, @NonNull NiftySlider paddingBottomSeekBar,
      @NonNull TextView paddingEnd, @NonNull NiftySlider paddingEndSeekBar,
      @NonNull TextView paddingStart, @NonNull NiftySlider paddingStartSeekBar,
      @NonNull TextView paddingTop, @NonNull NiftySlider paddingTopSeekBar) {
    this.rootView = rootView;
    this.paddingBottom = paddingBottom;
    this.paddingBottomSeekBar = paddingBottomSeekBar;
    this.paddingEnd = paddingEnd;
    this.paddingEndSeekBar = paddingEndSeekBar;
    this.paddingStart = paddingStart;
    this.paddingStartSeekBar = paddingStartSeekBar;
    this.paddingTop = paddingTop;
    this.paddingTopSeekBar = paddingTopSeekBar;
  }

  @Override
  @NonNull
  public FixShadowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WindowPaddingSizeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the caller receives a detached root without parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WindowPaddingSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater. When attachToParent is true, the root is added by
    // addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.window_padding_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WindowPaddingSizeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go side by side, label first and then slider, in bottom, end, start, top order. id
    // is reassigned before every search, so a break leaves it on the view that was not found. For
    // example, if only padding_top is absent, six lookups succeed, the seventh fails, and the
    // message names padding_top even though padding_top_seek_bar is never checked.
    missingId: {
      id = R.id.padding_bottom;
      TextView paddingBottom = ViewBindings.findChildViewById(rootView, id);
      if (paddingBottom == null) {
        break missingId;
      }

      id = R.id.padding_bottom_seek_bar;
      NiftySlider paddingBottomSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (paddingBottomSeekBar == null) {
        break missingId;
      }

      id = R.id.padding_end;
      TextView paddingEnd = ViewBindings.findChildViewById(rootView, id);
      if (paddingEnd == null) {
        break missingId;
      }

      id = R.id.padding_end_seek_bar;
      NiftySlider paddingEndSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (paddingEndSeekBar == null) {
        break missingId;
      }

      id = R.id.padding_start;
      TextView paddingStart = ViewBindings.findChildViewById(rootView, id);
      if (paddingStart == null) {
        break missingId;
      }

      id = R.id.padding_start_seek_bar;
      NiftySlider paddingStartSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (paddingStartSeekBar == null) {
        break missingId;
      }

      id = R.id.padding_top;
      TextView paddingTop = ViewBindings.findChildViewById(rootView, id);
      if (paddingTop == null) {
        break missingId;
      }

      id = R.id.padding_top_seek_bar;
      NiftySlider paddingTopSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (paddingTopSeekBar == null) {
        break missingId;
      }

      // The argument order here must match the constructor's parameter order. Every view is the
      // same TextView or NiftySlider type within its kind, so a swapped pair would still compile
      // and only bind the wrong side. The root must be a FixShadowLayout for the cast to pass.
      return new WindowPaddingSizeBinding((FixShadowLayout) rootView, paddingBottom,
          paddingBottomSeekBar, paddingEnd, paddingEndSeekBar, paddingStart, paddingStartSeekBar,
          paddingTop, paddingTopSeekBar);
    }
    // Reached only by a break from the block above. The resource name of the failing ID goes into
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
