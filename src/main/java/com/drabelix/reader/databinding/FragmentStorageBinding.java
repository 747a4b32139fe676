/*
 * Collects the views of the fragment_storage layout into final fields so code using it does not
 * search the tree itself. inflate produces the tree from that layout, and bind then walks through
 * fourteen ids in a fixed order. The cloud, crawl, gutenberg and online ShadowLayout views are
 * among those ids, along with the images and titles found beside them, a LinearLayout and a
 * RecyclerView. The instance is created only when all fourteen are present. Otherwise the first
 * missing one is named in a NullPointerException.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.lihang.ShadowLayout;

public final class FragmentStorageBinding implements ViewBinding {
  /**
   * Exposed through getRoot. It is a ConstraintLayout only because bind casts the root to that
   * type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buildIn;

  /**
   * The cloud, crawl and gutenberg entries each come with their own image and title fields under
   * separate ids. bind fails if any one of these ids is absent from the layout.
   */
  @NonNull
  public final ShadowLayout cloud;

  @NonNull
  public final ImageView cloudImg;

  @NonNull
  public final TextView cloudTitle;

  @NonNull
  public final ShadowLayout crawl;

  @NonNull
  public final ImageView crawlImg;

  @NonNull
  public final TextView crawlTitle;

  @NonNull
  public final ShadowLayout gutenberg;

  @NonNull
  public final ImageView gutenbergImg;

  @NonNull
  public final TextView gutenbergTitle;

  @NonNull
  public final ShadowLayout online;

  @NonNull
  public final ImageView storageImg;

  /**
   * RecyclerView found in the layout. This class sets up no adapter or layout manager for it.
   */
  @NonNull
  public final RecyclerView storageList;

  @NonNull
  public final TextView storageTitle;

  /**
   * Private, so every instance has passed bind's null checks on all fourteen views. Nothing is
   * validated here.
   */
  private FragmentStorageBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout buildIn,
      @NonNull ShadowLayout cloud, @NonNull ImageView cloudImg, @NonNull TextView cloudTitle,
      @NonNull ShadowLayout crawl, @NonNull ImageView crawlImg, @NonNull TextView crawlTitle,
      @NonNull ShadowLayout gutenberg, @NonNull ImageView gutenbergImg,
      @NonNull TextView gutenbergTitle, @NonNull ShadowLayout online, @NonNull ImageView storageImg,
      @NonNull RecyclerView storageList, @NonNull TextView storageTitle) {
    this.rootView = rootView;
    this.buildIn = buildIn;
    this.cloud = cloud;
    this.cloudImg = cloudImg;
    this.cloudTitle = cloudTitle;
    this.crawl = crawl;
    this.crawlImg = crawlImg;
    this.crawlTitle = crawlTitle;
    this.gutenberg = gutenberg;
    this.gutenbergImg = gutenbergImg;
    this.gutenbergTitle = gutenbergTitle;
    this.online = online;
    this.storageImg = storageImg;
    this.storageList = storageList;
    this.storageTitle = storageTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Hands back the root that bind was given, unchanged.
    return rootView;
  }

  @NonNull
  public static FragmentStorageBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root receives no container layout params and is left unattached for
    // the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStorageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while leaving attachToRoot false lets the inflater build matching layout
    // params. The return value is still the layout's root, and attaching, if requested, happens
    // below.
    View root = inflater.inflate(R.layout.fragment_storage, parent, false);
    // parent may be null only when attachToParent is false; otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStorageBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Each step writes its id before searching, so on a break id names exactly the view that was
    // missing. Only the earliest missing view in this order is reported. For example, if build_in,
    // cloud and cloud_img are found but cloud_title is not, the fourth step breaks and cloud_title
    // is named.
    missingId: {
      id = R.id.build_in;
      LinearLayout buildIn = ViewBindings.findChildViewById(rootView, id);
      if (buildIn == null) {
        break missingId;
      }

      id = R.id.cloud;
      ShadowLayout cloud = ViewBindings.findChildViewById(rootView, id);
      if (cloud == null) {
        break missingId;
      }

      id = R.id.cloud_img;
      ImageView cloudImg = ViewBindings.findChildViewById(rootView, id);
      if (cloudImg == null) {
        break missingId;
      }

      id = R.id.cloud_title;
      TextView cloudTitle = ViewBindings.findChildViewById(rootView, id);
      if (cloudTitle == null) {
        break missingId;
      }

      id = R.id.crawl;
      ShadowLayout crawl = ViewBindings.findChildViewById(rootView, id);
      if (crawl == null) {
        break missingId;
      }

      id = R.id.crawl_img;
      ImageView crawlImg = ViewBindings.findChildViewById(rootView, id);
      if (crawlImg == null) {
        break missingId;
      }

      id = R.id.crawl_title;
      TextView crawlTitle = ViewBindings.findChildViewById(rootView, id);
      if (crawlTitle == null) {
        break missingId;
      }

      id = R.id.gutenberg;
      ShadowLayout gutenberg = ViewBindings.findChildViewById(rootView, id);
      if (gutenberg == null) {
        break missingId;
      }

      id = R.id.gutenberg_img;
      ImageView gutenbergImg = ViewBindings.findChildViewById(rootView, id);
      if (gutenbergImg == null) {
        break missingId;
      }

      id = R.id.gutenberg_title;
      TextView gutenbergTitle = ViewBindings.findChildViewById(rootView, id);
      if (gutenbergTitle == null) {
        break missingId;
      }

      id = R.id.online;
      ShadowLayout online = ViewBindings.findChildViewById(rootView, id);
      if (online == null) {
        break missingId;
      }

      id = R.id.storage_img;
      ImageView storageImg = ViewBindings.findChildViewById(rootView, id);
      if (storageImg == null) {
        break missingId;
      }

      id = R.id.storage_list;
      // The lookup is typed, so the returned view is used directly as a RecyclerView; a null
      // result still means the id was not found.
      RecyclerView storageList = ViewBindings.findChildViewById(rootView, id);
      if (storageList == null) {
        break missingId;
      }

      id = R.id.storage_title;
      TextView storageTitle = ViewBindings.findChildViewById(rootView, id);
      if (storageTitle == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed. A layout root of any class other than
      // ConstraintLayout throws ClassCastException here.
      return new FragmentStorageBinding((ConstraintLayout) rootView, buildIn, cloud, cloudImg,
          cloudTitle, crawl, crawlImg, crawlTitle, gutenberg, gutenbergImg, gutenbergTitle, online,
          storageImg, storageList, storageTitle);
    }
    // The resource name gives the message a readable id in place of the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
