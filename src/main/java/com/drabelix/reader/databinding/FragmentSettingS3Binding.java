/*
 * Holds direct references to the views of the fragment_setting_s3 layout, so callers read fields
 * instead of repeating id lookups. Both inflate overloads inflate that layout and pass its root to
 * bind. bind looks up twelve child views by id in a fixed order and builds the object only when
 * every one of them is found. Otherwise it throws a NullPointerException that names the first id
 * it could not find. Every reference is final and set once in the private constructor, so an
 * instance stays tied to one inflated tree.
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
import com.github.chengang.library.TickView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentSettingS3Binding implements ViewBinding {
  /**
   * Root of the inflated tree, exposed only through getRoot. It is typed as ConstraintLayout
   * because bind casts the root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnSyncTest;

  @NonNull
  public final TextView s3Note;

  /**
   * Each text entry comes as a pair: a TextInputEditText and a TextInputLayout, each under its own
   * id. bind requires both, so removing either id from the layout makes bind throw.
   */
  @NonNull
  public final TextInputEditText syncS3AccessKey;

  @NonNull
  public final TextInputLayout syncS3AccessKeyInput;

  @NonNull
  public final TextInputEditText syncS3BucketName;

  @NonNull
  public final TextInputLayout syncS3BucketNameInput;

  @NonNull
  public final TextInputEditText syncS3Net;

  @NonNull
  public final TextInputLayout syncS3NetInput;

  @NonNull
  public final TextInputEditText syncS3SecretKey;

  @NonNull
  public final TextInputLayout syncS3SecretKeyInput;

  @NonNull
  public final TextView syncTestStateTitle;

  @NonNull
  public final TickView syncTestSuccessTick;

  /**
   * Private, so instances come only from bind or inflate, which have already checked every view
   * for null. The constructor itself checks nothing.
   */
  private FragmentSettingS3Binding(@NonNull ConstraintLayout rootView, @NonNull Button btnSyncTest,
      @NonNull TextView s3Note, @NonNull TextInputEditText syncS3AccessKey,
      @NonNull TextInputLayout syncS3AccessKeyInput, @NonNull TextInputEditText syncS3BucketName,
      @NonNull TextInputLayout syncS3BucketNameInput, @NonNull TextInputEditText syncS3Net,
      @NonNull TextInputLayout syncS3NetInput, @NonNull TextInputEditText syncS3SecretKey,
      @NonNull TextInputLayout syncS3SecretKeyInput, @NonNull TextView syncTestStateTitle,
      @NonNull TickView syncTestSuccessTick) {
    this.rootView = rootView;
    this.btnSyncTest = btnSyncTest;
    this.s3Note = s3Note;
    this.syncS3AccessKey = syncS3AccessKey;
    this.syncS3AccessKeyInput = syncS3AccessKeyInput;
    this.syncS3BucketName = syncS3BucketName;
    this.syncS3BucketNameInput = syncS3BucketNameInput;
    this.syncS3Net = syncS3Net;
    this.syncS3NetInput = syncS3NetInput;
    this.syncS3SecretKey = syncS3SecretKey;
    this.syncS3SecretKeyInput = syncS3SecretKeyInput;
    this.syncTestStateTitle = syncTestStateTitle;
    this.syncTestSuccessTick = syncTestSuccessTick;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the exact view that was handed to bind, not a copy or a wrapper.
    return rootView;
  }

  @NonNull
  public static FragmentSettingS3Binding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from any container. The caller must
    // attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingS3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when a parent is given. The parent then only supplies the
    // root's layout params, and the inflater returns the layout's own root rather than the parent,
    // which is what bind needs.
    View root = inflater.inflate(R.layout.fragment_setting_s3, parent, false);
    // If attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingS3Binding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Each step stores its id before searching, so a break leaves id holding exactly the id that
    // was not found. If several views are missing, only the first in this order is reported. For
    // example, if btn_sync_test is found but s3_note is not, the second step breaks and the
    // message names s3_note.
    missingId: {
      id = R.id.btn_sync_test;
      // findChildViewById returns null rather than throwing when nothing matches, and the null
      // check below relies on that.
      Button btnSyncTest = ViewBindings.findChildViewById(rootView, id);
      if (btnSyncTest == null) {
        break missingId;
      }

      id = R.id.s3_note;
      TextView s3Note = ViewBindings.findChildViewById(rootView, id);
      if (s3Note == null) {
        break missingId;
      }

      id = R.id.sync_s3_access_key;
      TextInputEditText syncS3AccessKey = ViewBindings.findChildViewById(rootView, id);
      if (syncS3AccessKey == null) {
        break missingId;
      }

      id = R.id.sync_s3_access_key_input;
      TextInputLayout syncS3AccessKeyInput = ViewBindings.findChildViewById(rootView, id);
      if (syncS3AccessKeyInput == null) {
        break missingId;
      }

      id = R.id.sync_s3_bucket_name;
      TextInputEditText syncS3BucketName = ViewBindings.findChildViewById(rootView, id);
      if (syncS3BucketName == null) {
        break missingId;
      }

      id = R.id.sync_s3_bucket_name_input;
      TextInputLayout syncS3BucketNameInput = ViewBindings.findChildViewById(rootView, id);
      if (syncS3BucketNameInput == null) {
        break missingId;
      }

      id = R.id.sync_s3_net;
      TextInputEditText syncS3Net = ViewBindings.findChildViewById(rootView, id);
      if (syncS3Net == null) {
        break missingId;
      }

      id = R.id.sync_s3_net_input;
      TextInputLayout syncS3NetInput = ViewBindings.findChildViewById(rootView, id);
      if (syncS3NetInput == null) {
        break missingId;
      }

      id = R.id.sync_s3_secret_key;
      TextInputEditText syncS3SecretKey = ViewBindings.findChildViewById(rootView, id);
      if (syncS3SecretKey == null) {
        break missingId;
      }

      id = R.id.sync_s3_secret_key_input;
      TextInputLayout syncS3SecretKeyInput = ViewBindings.findChildViewById(rootView, id);
      if (syncS3SecretKeyInput == null) {
        break missingId;
      }

      id = R.id.sync_test_state_title;
      TextView syncTestStateTitle = ViewBindings.findChildViewById(rootView, id);
      if (syncTestStateTitle == null) {
        break missingId;
      }

      id = R.id.sync_test_success_tick;
      TickView syncTestSuccessTick = ViewBindings.findChildViewById(rootView, id);
      if (syncTestSuccessTick == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed. The cast requires the layout root to be a
      // ConstraintLayout; any other root type throws ClassCastException here.
      return new FragmentSettingS3Binding((ConstraintLayout) rootView, btnSyncTest, s3Note,
          syncS3AccessKey, syncS3AccessKeyInput, syncS3BucketName, syncS3BucketNameInput,
          syncS3Net, syncS3NetInput, syncS3SecretKey, syncS3SecretKeyInput, syncTestStateTitle,
          syncTestSuccessTick);
    }
    // getResourceName turns the integer id into its full package:type/entry name, so the message
    // shows a readable name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
