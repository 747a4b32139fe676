/*
 * Holds the views of the item_rss layout: a ConstraintLayout root with a channel image, a delete
 * icon and a channel title. The inflate overloads create the tree and pass it to bind. bind
 * fetches each child once by ID in a fixed order and stops at the first one missing, turning its
 * ID into a readable resource name for the exception.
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

public final class ItemRssBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView channelImage;

  @NonNull
  public final ImageView channelOptionDelete;

  @NonNull
  public final TextView channelTitle;

  private ItemRssBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView channelImage,
      @NonNull ImageView channelOptionDelete, @NonNull TextView channelTitle) {
    this.rootView = rootView;
    this.channelImage = channelImage;
    this.channelOptionDelete = channelOptionDelete;
    this.channelTitle = channelTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRssBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root's own layout attributes are not
    // applied here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRssBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed even when not attaching, so the inflater can build layout params for the
    // root from it.
    View root = inflater.inflate(R.layout.item_rss, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRssBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the ID to report.
    int id;
    missingId: {
      id = R.id.channel_image;
      ImageView channelImage = ViewBindings.findChildViewById(rootView, id);
      if (channelImage == null) {
        break missingId;
      }

      id = R.id.channel_option_delete;
      ImageView channelOptionDelete = ViewBindings.findChildViewById(rootView, id);
      if (channelOptionDelete == null) {
        break missingId;
      }

      id = R.id.channel_title;
      TextView channelTitle = ViewBindings.findChildViewById(rootView, id);
      if (channelTitle == null) {
        break missingId;
      }

      return new ItemRssBinding((ConstraintLayout) rootView, channelImage, channelOptionDelete,
          channelTitle);
    }
    // getResourceName turns the numeric ID into the package:type/entry form, so the message shows
    // the view name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
