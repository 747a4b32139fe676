/*
 * Binds the views of the fragment_setting_web_dav layout to typed, final fields. inflate builds
 * the tree from that layout and then delegates to bind. bind resolves ten child views one after
 * another by id and constructs the instance only if none of them is null. The first id that cannot
 * be found ends the lookup and is reported by name in a NullPointerException. After construction
 * the fields never change, so the object always mirrors the single tree it was bound to.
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

public final class FragmentSettingWebDavBinding implements ViewBinding {
  /**
   * Private root of the bound tree, returned by getRoot. Its ConstraintLayout type comes from the
   * cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnSyncTest;

  @NonNull
  public final TextView syncTestStateTitle;

  @NonNull
  public final TickView syncTestSuccessTick;

  /**
   * Like the other entries, the net, password and username fields each have an edit-text reference
   * and a separate layout reference with its own id, and bind demands both.
   */
  @NonNull
  public final TextInputEditText syncWebdavNet;

  @NonNull
  public final TextInputLayout syncWebdavNetInput;

  @NonNull
  public final TextInputEditText syncWebdavPassword;

  @NonNull
  public final TextInputLayout syncWebdavPasswordInput;

  @NonNull
  public final TextInputEditText syncWebdavUsername;

  @NonNull
  public final TextInputLayout syncWebdavUsernameInput;

  @NonNull
  public final TextView webdavNote;

  /**
   * Only bind calls this constructor, and only once all ten references are known to be non-null,
   * so the constructor does no checking of its own.
   */
  private FragmentSettingWebDavBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnSyncTest, @NonNull TextView syncTestStateTitle,
      @NonNull TickView syncTestSuccessTick, @NonNull TextInputEditText syncWebdavNet,
      @NonNull TextInputLayout syncWebdavNetInput, @NonNull TextInputEditText syncWebdavPassword,
      @NonNull TextInputLayout syncWebdavPasswordInput, @NonNull TextInputEditText syncWebdavUsername,
      @NonNull TextInputLayout syncWebdavUsernameInput, @NonNull TextView webdavNote) {
    this.rootView = rootView;
    this.btnSyncTest = btnSyncTest;
    this.syncTestStateTitle = syncTestStateTitle;
    this.syncTestSuccessTick = syncTestSuccessTick;
    this.syncWebdavNet = syncWebdavNet;
    this.syncWebdavNetInput = syncWebdavNetInput;
    this.syncWebdavPassword = syncWebdavPassword;
    this.syncWebdavPasswordInput = syncWebdavPasswordInput;
    this.syncWebdavUsername = syncWebdavUsername;
    this.syncWebdavUsernameInput = syncWebdavUsernameInput;
    this.webdavNote = webdavNote;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // This is the same object that bind received as rootView.
    return rootView;
  }

  @NonNull
  public static FragmentSettingWebDavBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes get no params from a container, and attaching
    // the root is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingWebDavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with a parent but without attaching gives the root params suited to that parent,
    // while the return value stays the layout's root. That return value is what bind expects.
    View root = inflater.inflate(R.layout.fragment_setting_web_dav, parent, false);
    // A true attachToParent with a null parent fails on addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingWebDavBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Because id is assigned before every search, the value it holds when a break happens is the
    // one that failed. For example, with btn_sync_test and sync_test_state_title found but
    // sync_test_success_tick absent, the third step breaks and that id is reported.
    missingId: {
      id = R.id.btn_sync_test;
      Button btnSyncTest = ViewBindings.findChildViewById(rootView, id);
      if (btnSyncTest == null) {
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

      id = R.id.sync_webdav_net;
      TextInputEditText syncWebdavNet = ViewBindings.findChildViewById(rootView, id);
      if (syncWebdavNet == null) {
        break missingId;
      }

      id = R.id.sync_webdav_net_input;
      TextInputLayout syncWebdavNetInput = ViewBindings.findChildViewById(rootView, id);
      if (syncWebdavNetInput == null) {
        break missingId;
      }

      id = R.id.sync_webdav_password;
      TextInputEditText syncWebdavPassword = ViewBindings.findChildViewById(rootView, id);
      if (syncWebdavPassword == null) {
        break missingId;
      }

      id = R.id.sync_webdav_password_input;
      TextInputLayout syncWebdavPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (syncWebdavPasswordInput == null) {
        break missingId;
      }

      id = R.id.sync_webdav_username;
      TextInputEditText syncWebdavUsername = ViewBindings.findChildViewById(rootView, id);
      if (syncWebdavUsername == null) {
        break missingId;
      }

      id = R.id.sync_webdav_username_input;
      TextInputLayout syncWebdavUsernameInput = ViewBindings.findChildViewById(rootView, id);
      if (syncWebdavUsernameInput == null) {
        break missingId;
      }

      id = R.id.webdav_note;
      TextView webdavNote = ViewBindings.findChildViewById(rootView, id);
      if (webdavNote == null) {
        break missingId;
      }

      // Runs only when every lookup above returned a view. A root that is not a ConstraintLayout
      // raises ClassCastException at this cast.
      return new FragmentSettingWebDavBinding((ConstraintLayout) rootView, btnSyncTest,
          syncTestStateTitle, syncTestSuccessTick, syncWebdavNet, syncWebdavNetInput,
          syncWebdavPassword, syncWebdavPasswordInput, syncWebdavUsername, syncWebdavUsernameInput,
          webdavNote);
    }
    // Converts the failing integer id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
