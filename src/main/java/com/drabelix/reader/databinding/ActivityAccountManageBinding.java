/*
 * Holds typed references to the views of the account management layout. Either inflate method
 * inflates the layout and hands the root to bind. bind looks up each required child by id and
 * passes them all to the private constructor, so an instance exists only once every view has been
 * found. The fields are final and set once, and getRoot returns the root view that was given to
 * bind.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

/**
 * Binding for activity_account_manage: avatar, nickname field, the phone/QQ/WeChat binding rows, logout and account deletion.
 */
public final class ActivityAccountManageBinding implements ViewBinding {
  /**
   * This is the view given to bind, cast to ConstraintLayout, so bind throws ClassCastException if
   * the layout's root is of another type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView accountAvatar;

  @NonNull
  public final TextView accountEliminate;

  @NonNull
  public final TextView accountLogout;

  @NonNull
  public final TextInputEditText accountNickName;

  @NonNull
  public final TextInputLayout accountNickNameInput;

  @NonNull
  public final TextView phoneOption;

  @NonNull
  public final TextView phoneState;

  @NonNull
  public final TextView qqOption;

  @NonNull
  public final TextView qqState;

  @NonNull
  public final TextView wechatOption;

  @NonNull
  public final TextView wechatState;

  private ActivityAccountManageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView accountAvatar,
      @NonNull TextView accountEliminate,
      @NonNull TextView accountLogout,
      @NonNull TextInputEditText accountNickName,
      @NonNull TextInputLayout accountNickNameInput,
      @NonNull TextView phoneOption,
      @NonNull TextView phoneState,
      @NonNull TextView qqOption,
      @NonNull TextView qqState,
      @NonNull TextView wechatOption,
      @NonNull TextView wechatState) {
    this.rootView = rootView;
    this.accountAvatar = accountAvatar;
    this.accountEliminate = accountEliminate;
    this.accountLogout = accountLogout;
    this.accountNickName = accountNickName;
    this.accountNickNameInput = accountNickNameInput;
    this.phoneOption = phoneOption;
    this.phoneState = phoneState;
    this.qqOption = qqOption;
    this.qqState = qqState;
    this.wechatOption = wechatOption;
    this.wechatState = wechatState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountManageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater drops the root's layout_ attributes, because there is no parent
    // to build LayoutParams from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the root here itself. A non-null parent still lets the
    // inflater build LayoutParams for the root from its layout_ attributes.
    View root = inflater.inflate(R.layout.activity_account_manage, parent, false);
    // When attachToParent is true, parent must not be null, or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountManageBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Only a break reaches the code after this block; the success path returns from inside it.
    missingId: {
      id = R.id.account_avatar;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself.
      ImageView accountAvatar = ViewBindings.findChildViewById(rootView, id);
      if (accountAvatar == null) {
        break missingId;
      }

      id = R.id.account_eliminate;
      TextView accountEliminate = ViewBindings.findChildViewById(rootView, id);
      if (accountEliminate == null) {
        break missingId;
      }

      id = R.id.account_logout;
      TextView accountLogout = ViewBindings.findChildViewById(rootView, id);
      if (accountLogout == null) {
        break missingId;
      }

      id = R.id.account_nick_name;
      TextInputEditText accountNickName = ViewBindings.findChildViewById(rootView, id);
      if (accountNickName == null) {
        break missingId;
      }

      id = R.id.account_nick_name_input;
      TextInputLayout accountNickNameInput = ViewBindings.findChildViewById(rootView, id);
      if (accountNickNameInput == null) {
        break missingId;
      }

      // Lookups run in field order, so when several views are absent the exception names the
      // earliest one, for example phone_option before qq_state.
      id = R.id.phone_option;
      TextView phoneOption = ViewBindings.findChildViewById(rootView, id);
      if (phoneOption == null) {
        break missingId;
      }

      id = R.id.phone_state;
      TextView phoneState = ViewBindings.findChildViewById(rootView, id);
      if (phoneState == null) {
        break missingId;
      }

      id = R.id.qq_option;
      TextView qqOption = ViewBindings.findChildViewById(rootView, id);
      if (qqOption == null) {
        break missingId;
      }

      id = R.id.qq_state;
      TextView qqState = ViewBindings.findChildViewById(rootView, id);
      if (qqState == null) {
        break missingId;
      }

      id = R.id.wechat_option;
      TextView wechatOption = ViewBindings.findChildViewById(rootView, id);
      if (wechatOption == null) {
        break missingId;
      }

      id = R.id.wechat_state;
      TextView wechatState = ViewBindings.findChildViewById(rootView, id);
      if (wechatState == null) {
        break missingId;
      }

      // Reached only when all eleven child lookups have succeeded.
      return new ActivityAccountManageBinding((ConstraintLayout) rootView, accountAvatar, accountEliminate, accountLogout, accountNickName, accountNickNameInput, phoneOption, phoneState, qqOption, qqState, wechatOption, wechatState);
    }
    // getResourceName gives the full name, for example com.drabelix.reader:id/qq_state, which goes
    // into the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
