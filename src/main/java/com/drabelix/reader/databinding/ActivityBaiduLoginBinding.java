/*
 * Wraps the Baidu sign-in layout, whose root must be a ConstraintLayout with one required WebView
 * below it. inflate produces the root and hands it to bind. bind finds the WebView by id or
 * throws, then builds the instance through the private constructor.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.drabelix.reader.R;

/**
 * Binding for activity_baidu_login: the WebView that shows Baidu's sign-in page.
 */
public final class ActivityBaiduLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView baiduLogin;

  private ActivityBaiduLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull WebView baiduLogin) {
    this.rootView = rootView;
    this.baiduLogin = baiduLogin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaiduLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaiduLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached only through the addView below, so a null parent is fine unless
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_baidu_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaiduLoginBinding bind(@NonNull View rootView) {
    int id = R.id.baidu_login;
    WebView baiduLogin = ViewBindings.findChildViewById(rootView, id);
    // A missing WebView throws right here with its full resource name, for example
    // com.drabelix.reader:id/baidu_login.
    if (baiduLogin == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast is unchecked, so a root of another type throws ClassCastException.
    return new ActivityBaiduLoginBinding((ConstraintLayout) rootView, baiduLogin);
  }
}
