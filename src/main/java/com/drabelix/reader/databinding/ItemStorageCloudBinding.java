/*
 * Holds typed references to the 28 child views of the item_storage_cloud layout and to its
 * FrameLayout root, so callers use fields instead of repeated id lookups. Both inflate methods
 * build the tree from R.layout.item_storage_cloud and pass it to bind. bind resolves every id
 * once, stops at the first one that is absent, and only then calls the private constructor. Field
 * values never change after construction, and every field points into the same tree that getRoot
 * returns.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.lihang.ShadowLayout;

/**
 * Because the constructor is private, instances come only from bind, so a caller never holds a
 * binding with a null field.
 */
public final class ItemStorageCloudBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. bind casts the view it receives to FrameLayout when
   * it calls the constructor, so a root of another type ends in ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is the first id bind looks up. Each field's declared type must match its element in the
   * layout: the lookup result is assigned to that type, so a mismatch throws ClassCastException
   * inside bind instead of the missing-view error.
   */
  @NonNull
  public final ShadowLayout baiduToLocal;

  @NonNull
  public final ConstraintLayout bookInfo;

  @NonNull
  public final TextView bookName;

  @NonNull
  public final ShadowLayout cloudEmpty;

  /**
   * Its id is R.id.expandableLayout, in camel case unlike the other ids here, and the field name
   * copies it as it stands.
   */
  @NonNull
  public final LinearLayout expandableLayout;

  @NonNull
  public final LinearLayout indicator;

  /**
   * This field and the next seven ShadowLayout fields follow one pattern, indicatorX and
   * indicatorXOption, for X in Baidu, Local, S3 and WebDav.
   */
  @NonNull
  public final ShadowLayout indicatorBaidu;

  @NonNull
  public final ShadowLayout indicatorBaiduOption;

  @NonNull
  public final ShadowLayout indicatorLocal;

  @NonNull
  public final ShadowLayout indicatorLocalOption;

  @NonNull
  public final ShadowLayout indicatorS3;

  @NonNull
  public final ShadowLayout indicatorS3Option;

  @NonNull
  public final ShadowLayout indicatorWebDav;

  @NonNull
  public final ShadowLayout indicatorWebDavOption;

  @NonNull
  public final ShadowLayout localToBaidu;

  @NonNull
  public final ShadowLayout localToS3;

  @NonNull
  public final ShadowLayout localToWebDav;

  /**
   * The four option fields are ConstraintLayout, while the indicator fields around them are
   * ShadowLayout.
   */
  @NonNull
  public final ConstraintLayout optionBaidu;

  @NonNull
  public final ConstraintLayout optionLocal;

  @NonNull
  public final ConstraintLayout optionS3;

  @NonNull
  public final ConstraintLayout optionWebDav;

  @NonNull
  public final ShadowLayout s3ToLocal;

  @NonNull
  public final ShadowLayout syncProgress;

  @NonNull
  public final TextView titleBaiduOption;

  @NonNull
  public final TextView titleLocalOption;

  @NonNull
  public final TextView titleS3Option;

  @NonNull
  public final TextView titleWebDavOption;

  @NonNull
  public final ShadowLayout webDavToLocal;

  /**
   * Only bind calls this, after all 28 lookups returned non-null. Its parameters follow bind's
   * lookup order, and each one is stored as given.
   */
  private ItemStorageCloudBinding(@NonNull FrameLayout rootView,
      @NonNull ShadowLayout baiduToLocal, @NonNull ConstraintLayout bookInfo,
      @NonNull TextView bookName, @NonNull ShadowLayout cloudEmpty,
      @NonNull LinearLayout expandableLayout, @NonNull LinearLayout indicator,
      @NonNull ShadowLayout indicatorBaidu, @NonNull ShadowLayout indicatorBaiduOption,
      @NonNull ShadowLayout indicatorLocal, @NonNull ShadowLayout indicatorLocalOption,
      @NonNull ShadowLayout indicatorS3, @NonNull ShadowLayout indicatorS3Option,
      @NonNull ShadowLayout indicatorWebDav, @NonNull ShadowLayout indicatorWebDavOption,
      @NonNull ShadowLayout localToBaidu, @NonNull ShadowLayout localToS3,
      @NonNull ShadowLayout localToWebDav, @NonNull ConstraintLayout optionBaidu,
      @NonNull ConstraintLayout optionLocal, @NonNull ConstraintLayout optionS3,
      @NonNull ConstraintLayout optionWebDav, @NonNull ShadowLayout s3ToLocal,
      @NonNull ShadowLayout syncProgress, @NonNull TextView titleBaiduOption,
      @NonNull TextView titleLocalOption, @NonNull TextView titleS3Option,
      @NonNull TextView titleWebDavOption, @NonNull ShadowLayout webDavToLocal) {
    this.rootView = rootView;
    this.baiduToLocal = baiduToLocal;
    this.bookInfo = bookInfo;
    this.bookName = bookName;
    this.cloudEmpty = cloudEmpty;
    this.expandableLayout = expandableLayout;
    this.indicator = indicator;
    this.indicatorBaidu = indicatorBaidu;
    this.indicatorBaiduOption = indicatorBaiduOption;
    this.indicatorLocal = indicatorLocal;
    this.indicatorLocalOption = indicatorLocalOption;
    this.indicatorS3 = indicatorS3;
    this.indicatorS3Option = indicatorS3Option;
    this.indicatorWebDav = indicatorWebDav;
    this.indicatorWebDavOption = indicatorWebDavOption;
    this.localToBaidu = localToBaidu;
    this.localToS3 = localToS3;
    this.localToWebDav = localToWebDav;
    this.optionBaidu = optionBaidu;
    this.optionLocal = optionLocal;
    this.optionS3 = optionS3;
    this.optionWebDav = optionWebDav;
    this.s3ToLocal = s3ToLocal;
    this.syncProgress = syncProgress;
    this.titleBaiduOption = titleBaiduOption;
    this.titleLocalOption = titleLocalOption;
    this.titleS3Option = titleS3Option;
    this.titleWebDavOption = titleWebDavOption;
    this.webDavToLocal = webDavToLocal;
  }

  /**
   * Returns FrameLayout, narrower than the View that ViewBinding declares, so callers can use
   * frame-layout methods without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater has nothing to build layout params from, so the root element's
   * layout_ attributes take effect only once a container adds the view.
   */
  @NonNull
  public static ItemStorageCloudBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStorageCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the new root rather than parent, which bind needs. parent only
    // supplies layout params here, and attachment is done separately below.
    View root = inflater.inflate(R.layout.item_storage_cloud, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so it sees the same tree that ends up in the parent.
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere. Ids are checked in field order, so when several
   * views are missing, the error names the one that comes first in that order.
   */
  @NonNull
  public static ItemStorageCloudBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is set before each lookup so that a break carries the failing id out of the block. For
      // example, if book_info is absent, id holds R.id.book_info at the break, and the
      // baiduToLocal already found is discarded.
      id = R.id.baidu_to_local;
      ShadowLayout baiduToLocal = ViewBindings.findChildViewById(rootView, id);
      if (baiduToLocal == null) {
        break missingId;
      }

      id = R.id.book_info;
      ConstraintLayout bookInfo = ViewBindings.findChildViewById(rootView, id);
      if (bookInfo == null) {
        break missingId;
      }

      id = R.id.book_name;
      TextView bookName = ViewBindings.findChildViewById(rootView, id);
      if (bookName == null) {
        break missingId;
      }

      id = R.id.cloud_empty;
      ShadowLayout cloudEmpty = ViewBindings.findChildViewById(rootView, id);
      if (cloudEmpty == null) {
        break missingId;
      }

      id = R.id.expandableLayout;
      LinearLayout expandableLayout = ViewBindings.findChildViewById(rootView, id);
      if (expandableLayout == null) {
        break missingId;
      }

      id = R.id.indicator;
      LinearLayout indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.indicator_baidu;
      ShadowLayout indicatorBaidu = ViewBindings.findChildViewById(rootView, id);
      if (indicatorBaidu == null) {
        break missingId;
      }

      id = R.id.indicator_baidu_option;
      ShadowLayout indicatorBaiduOption = ViewBindings.findChildViewById(rootView, id);
      if (indicatorBaiduOption == null) {
        break missingId;
      }

      id = R.id.indicator_local;
      ShadowLayout indicatorLocal = ViewBindings.findChildViewById(rootView, id);
      if (indicatorLocal == null) {
        break missingId;
      }

      id = R.id.indicator_local_option;
      ShadowLayout indicatorLocalOption = ViewBindings.findChildViewById(rootView, id);
      if (indicatorLocalOption == null) {
        break missingId;
      }

      id = R.id.indicator_s3;
      ShadowLayout indicatorS3 = ViewBindings.findChildViewById(rootView, id);
      if (indicatorS3 == null) {
        break missingId;
      }

      id = R.id.indicator_s3_option;
      ShadowLayout indicatorS3Option = ViewBindings.findChildViewById(rootView, id);
      if (indicatorS3Option == null) {
        break missingId;
      }

      id = R.id.indicator_web_dav;
      ShadowLayout indicatorWebDav = ViewBindings.findChildViewById(rootView, id);
      if (indicatorWebDav == null) {
        break missingId;
      }

      id = R.id.indicator_web_dav_option;
      ShadowLayout indicatorWebDavOption = ViewBindings.findChildViewById(rootView, id);
      if (indicatorWebDavOption == null) {
        break missingId;
      }

      id = R.id.local_to_baidu;
      ShadowLayout localToBaidu = ViewBindings.findChildViewById(rootView, id);
      if (localToBaidu == null) {
        break missingId;
      }

      id = R.id.local_to_s3;
      ShadowLayout localToS3 = ViewBindings.findChildViewById(rootView, id);
      if (localToS3 == null) {
        break missingId;
      }

      id = R.id.local_to_web_dav;
      ShadowLayout localToWebDav = ViewBindings.findChildViewById(rootView, id);
      if (localToWebDav == null) {
        break missingId;
      }

      id = R.id.option_baidu;
      ConstraintLayout optionBaidu = ViewBindings.findChildViewById(rootView, id);
      if (optionBaidu == null) {
        break missingId;
      }

      id = R.id.option_local;
      ConstraintLayout optionLocal = ViewBindings.findChildViewById(rootView, id);
      if (optionLocal == null) {
        break missingId;
      }

      id = R.id.option_s3;
      ConstraintLayout optionS3 = ViewBindings.findChildViewById(rootView, id);
      if (optionS3 == null) {
        break missingId;
      }

      id = R.id.option_web_dav;
      ConstraintLayout optionWebDav = ViewBindings.findChildViewById(rootView, id);
      if (optionWebDav == null) {
        break missingId;
      }

      id = R.id.s3_to_local;
      ShadowLayout s3ToLocal = ViewBindings.findChildViewById(rootView, id);
      if (s3ToLocal == null) {
        break missingId;
      }

      id = R.id.sync_progress;
      ShadowLayout syncProgress = ViewBindings.findChildViewById(rootView, id);
      if (syncProgress == null) {
        break missingId;
      }

      id = R.id.title_baidu_option;
      TextView titleBaiduOption = ViewBindings.findChildViewById(rootView, id);
      if (titleBaiduOption == null) {
        break missingId;
      }

      id = R.id.title_local_option;
      TextView titleLocalOption = ViewBindings.findChildViewById(rootView, id);
      if (titleLocalOption == null) {
        break missingId;
      }

      id = R.id.title_s3_option;
      TextView titleS3Option = ViewBindings.findChildViewById(rootView, id);
      if (titleS3Option == null) {
        break missingId;
      }

      id = R.id.title_web_dav_option;
      TextView titleWebDavOption = ViewBindings.findChildViewById(rootView, id);
      if (titleWebDavOption == null) {
        break missingId;
      }

      id = R.id.web_dav_to_local;
      ShadowLayout webDavToLocal = ViewBindings.findChildViewById(rootView, id);
      if (webDavToLocal == null) {
        break missingId;
      }

      // Reached only when all 28 lookups succeeded. The cast of rootView happens here, after the
      // id checks.
      return new ItemStorageCloudBinding((FrameLayout) rootView, baiduToLocal, bookInfo, bookName,
          cloudEmpty, expandableLayout, indicator, indicatorBaidu, indicatorBaiduOption,
          indicatorLocal, indicatorLocalOption, indicatorS3, indicatorS3Option, indicatorWebDav,
          indicatorWebDavOption, localToBaidu, localToS3, localToWebDav, optionBaidu, optionLocal,
          optionS3, optionWebDav, s3ToLocal, syncProgress, titleBaiduOption, titleLocalOption,
          titleS3Option, titleWebDavOption, webDavToLocal);
    }
    // getResourceName gives the full name. For example, a failed book_name lookup reports
    // "com.drabelix.reader:id/book_name".
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown exception's message is the fixed prefix followed by the full resource name of the
    // missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
