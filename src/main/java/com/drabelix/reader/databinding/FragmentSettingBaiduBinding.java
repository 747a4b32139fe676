/*
 * Binds the fragment_setting_baidu layout, which has one required view, the login_or_logout_btn
 * Button. inflate builds the views from the layout resource and hands the root to bind. bind finds
 * the button among the root's children and keeps it, with the root, in final fields. If the button
 * is absent, bind throws a NullPointerException whose message carries the full resource name.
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

public final class FragmentSettingBaiduBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button loginOrLogoutBtn;

  private FragmentSettingBaiduBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button loginOrLogoutBtn) {
    this.rootView = rootView;
    this.loginOrLogoutBtn = loginOrLogoutBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingBaiduBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form passes a null parent and no attach, so the root stays detached and
    // gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingBaiduBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching is done below, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_setting_baidu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingBaiduBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.login_or_logout_btn;
      Button loginOrLogoutBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginOrLogoutBtn == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so any other top-level view type throws
      // ClassCastException instead of being bound.
      return new FragmentSettingBaiduBinding((ConstraintLayout) rootView, loginOrLogoutBtn);
    }
    // The resource name is in package:type/entry form, e.g.
    // com.drabelix.reader:id/login_or_logout_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
