/*
 * Inflates the activity_login_phone layout and exposes fifteen typed views under its
 * ConstraintLayout root: two text fields, six labels, a check box, two image views, three linear
 * layouts and a ShadowLayout. The inflate overloads only create the view tree and hand it to bind.
 * bind resolves every child by id in a fixed order and fails fast with the first missing id, so a
 * returned binding has every field set. Fields are final and public, so callers read views
 * directly from the binding.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
 * {@link androidx.viewbinding.ViewBinding @ViewBinding } 实现类 获取视图对象
 */
public final class ActivityLoginPhoneBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout loginOther;

    @NonNull
    public final LinearLayout loginOtherWay;

    @NonNull
    public final ShadowLayout loginPhone;

    @NonNull
    public final ImageView loginQq;

    @NonNull
    public final ImageView loginWechat;

    @NonNull
    public final TextView phoneTitle;

    @NonNull
    public final EditText phoneValue;

    @NonNull
    public final TextView privacyPolicy;

    @NonNull
    public final LinearLayout protocol;

    @NonNull
    public final CheckBox protocolCheck;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView userPact;

    @NonNull
    public final TextView verifyTip;

    @NonNull
    public final TextView verifyTitle;

    @NonNull
    public final EditText verifyValue;

    /**
     * Private, so only bind builds instances, and by then every argument has already been checked
     * non-null.
     */
    private ActivityLoginPhoneBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout loginOther, @NonNull LinearLayout loginOtherWay,
            @NonNull ShadowLayout loginPhone, @NonNull ImageView loginQq,
            @NonNull ImageView loginWechat, @NonNull TextView phoneTitle,
            @NonNull EditText phoneValue, @NonNull TextView privacyPolicy,
            @NonNull LinearLayout protocol, @NonNull CheckBox protocolCheck, @NonNull TextView title,
            @NonNull TextView userPact, @NonNull TextView verifyTip,
            @NonNull TextView verifyTitle, @NonNull EditText verifyValue) {
        this.rootView = rootView;
        this.loginOther = loginOther;
        this.loginOtherWay = loginOtherWay;
        this.loginPhone = loginPhone;
        this.loginQq = loginQq;
        this.loginWechat = loginWechat;
        this.phoneTitle = phoneTitle;
        this.phoneValue = phoneValue;
        this.privacyPolicy = privacyPolicy;
        this.protocol = protocol;
        this.protocolCheck = protocolCheck;
        this.title = title;
        this.userPact = userPact;
        this.verifyTip = verifyTip;
        this.verifyTitle = verifyTitle;
        this.verifyValue = verifyValue;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLoginPhoneBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is left
        // detached for the caller to place.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLoginPhoneBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // 仅仅处理inflate
        View root = inflater.inflate(R.layout.activity_login_phone, parent, false);
        // Attaching is done here rather than by inflate so the same root goes to bind either way.
        // Callers passing true must also pass a parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLoginPhoneBinding bind(@NonNull View rootView) {
        // 处理 绑定视图对象
        int id;
        // Every lookup below stores its id before searching, so a break leaves id pointing at the
        // view that was missing and the code after this block can name it.
        missingId:
        {
            id = R.id.login_other;
            LinearLayout loginOther = ViewBindings.findChildViewById(rootView, id);
            if (loginOther == null) {
                break missingId;
            }

            id = R.id.login_other_way;
            LinearLayout loginOtherWay = ViewBindings.findChildViewById(rootView, id);
            if (loginOtherWay == null) {
                break missingId;
            }

            // findChildViewById is generic and the result is cast to the declared type on
            // assignment. A view with this id that is not a ShadowLayout therefore throws
            // ClassCastException here instead of reaching the missing-id path.
            id = R.id.login_phone;
            ShadowLayout loginPhone = ViewBindings.findChildViewById(rootView, id);
            if (loginPhone == null) {
                break missingId;
            }

            id = R.id.login_qq;
            ImageView loginQq = ViewBindings.findChildViewById(rootView, id);
            if (loginQq == null) {
                break missingId;
            }

            id = R.id.login_wechat;
            ImageView loginWechat = ViewBindings.findChildViewById(rootView, id);
            if (loginWechat == null) {
                break missingId;
            }

            id = R.id.phone_title;
            TextView phoneTitle = ViewBindings.findChildViewById(rootView, id);
            if (phoneTitle == null) {
                break missingId;
            }

            id = R.id.phone_value;
            EditText phoneValue = ViewBindings.findChildViewById(rootView, id);
            if (phoneValue == null) {
                break missingId;
            }

            id = R.id.privacy_policy;
            TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
            if (privacyPolicy == null) {
                break missingId;
            }

            id = R.id.protocol;
            LinearLayout protocol = ViewBindings.findChildViewById(rootView, id);
            if (protocol == null) {
                break missingId;
            }

            id = R.id.protocol_check;
            CheckBox protocolCheck = ViewBindings.findChildViewById(rootView, id);
            if (protocolCheck == null) {
                break missingId;
            }

            // The search covers only descendants of rootView, so the title id must sit on a child;
            // an id carried by the root itself would be reported as missing.
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.user_pact;
            TextView userPact = ViewBindings.findChildViewById(rootView, id);
            if (userPact == null) {
                break missingId;
            }

            id = R.id.verify_tip;
            TextView verifyTip = ViewBindings.findChildViewById(rootView, id);
            if (verifyTip == null) {
                break missingId;
            }

            id = R.id.verify_title;
            TextView verifyTitle = ViewBindings.findChildViewById(rootView, id);
            if (verifyTitle == null) {
                break missingId;
            }

            id = R.id.verify_value;
            EditText verifyValue = ViewBindings.findChildViewById(rootView, id);
            if (verifyValue == null) {
                break missingId;
            }

            // Arguments are positional and many share a type, six TextViews among them. Reordering
            // them would still compile but bind views to the wrong fields, so the order must match
            // the constructor.
            return new ActivityLoginPhoneBinding((ConstraintLayout) rootView, loginOther,
                    loginOtherWay, loginPhone, loginQq, loginWechat, phoneTitle, phoneValue,
                    privacyPolicy, protocol, protocolCheck, title, userPact, verifyTip, verifyTitle,
                    verifyValue);
        }
        // Reached only through a break; getResourceName turns the failing id into its resource
        // name so the exception says which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
