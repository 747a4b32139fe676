/*
 * Inflates the activity_main layout and binds thirteen public views: image views, text views, two
 * FrameLayout containers and ConstraintLayouts. bind resolves the children by id in order and
 * throws on the first missing one. The exception is drawerLayout, which is taken from the root
 * itself rather than searched for. The binding therefore holds the root twice, once as rootView
 * for getRoot and once as the public drawerLayout field.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

/**
 * {@link androidx.viewbinding.ViewBinding @ViewBinding } 实现类 获取视图对象
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView btnMore;

    /**
     * Refers to the same object as rootView, so changes made through either reference show up in
     * both.
     */
    @NonNull
    public final ConstraintLayout drawerLayout;

    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final FrameLayout importFragmentContainer;

    @NonNull
    public final ImageView navBook;

    @NonNull
    public final ConstraintLayout navList;

    @NonNull
    public final ImageView navRss;

    @NonNull
    public final ImageView navSetting;

    @NonNull
    public final ImageView navStorage;

    @NonNull
    public final TextView tagSelect;

    @NonNull
    public final TextView titleMain;

    @NonNull
    public final TextView titleSub;

    @NonNull
    public final ConstraintLayout topBar;

    private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnMore,
            @NonNull ConstraintLayout drawerLayout, @NonNull FrameLayout fragmentContainer,
            @NonNull FrameLayout importFragmentContainer, @NonNull ImageView navBook,
            @NonNull ConstraintLayout navList, @NonNull ImageView navRss,
            @NonNull ImageView navSetting, @NonNull ImageView navStorage,
            @NonNull TextView tagSelect, @NonNull TextView titleMain, @NonNull TextView titleSub,
            @NonNull ConstraintLayout topBar) {
        this.rootView = rootView;
        this.btnMore = btnMore;
        this.drawerLayout = drawerLayout;
        this.fragmentContainer = fragmentContainer;
        this.importFragmentContainer = importFragmentContainer;
        this.navBook = navBook;
        this.navList = navList;
        this.navRss = navRss;
        this.navSetting = navSetting;
        this.navStorage = navStorage;
        this.tagSelect = tagSelect;
        this.titleMain = titleMain;
        this.titleSub = titleSub;
        this.topBar = topBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so layout_* attributes on the root are not turned into layout params
        // and the view stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // 仅仅处理inflate
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // Adding is kept out of inflate so one code path feeds bind. parent must be non-null when
        // attachToParent is true, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // 处理 绑定视图对象
        int id;
        // id is reassigned before each lookup; breaking out leaves it on the failed id for the
        // error path below the block.
        missingId:
        {
            id = R.id.btn_more;
            ImageView btnMore = ViewBindings.findChildViewById(rootView, id);
            if (btnMore == null) {
                break missingId;
            }

            // drawerLayout is the root view itself rather than a child, and findChildViewById only
            // searches below the view it is given. The root is cast instead, so this step never
            // takes the missing-id path. A root that is not a ConstraintLayout fails here with
            // ClassCastException.
            ConstraintLayout drawerLayout = (ConstraintLayout) rootView;

            id = R.id.fragment_container;
            FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.import_fragment_container;
            FrameLayout importFragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (importFragmentContainer == null) {
                break missingId;
            }

            id = R.id.nav_book;
            ImageView navBook = ViewBindings.findChildViewById(rootView, id);
            if (navBook == null) {
                break missingId;
            }

            // navList is declared as ConstraintLayout, so the view under nav_list must be one or
            // the assignment throws ClassCastException.
            id = R.id.nav_list;
            ConstraintLayout navList = ViewBindings.findChildViewById(rootView, id);
            if (navList == null) {
                break missingId;
            }

            id = R.id.nav_rss;
            ImageView navRss = ViewBindings.findChildViewById(rootView, id);
            if (navRss == null) {
                break missingId;
            }

            id = R.id.nav_setting;
            ImageView navSetting = ViewBindings.findChildViewById(rootView, id);
            if (navSetting == null) {
                break missingId;
            }

            id = R.id.nav_storage;
            ImageView navStorage = ViewBindings.findChildViewById(rootView, id);
            if (navStorage == null) {
                break missingId;
            }

            id = R.id.tag_select;
            TextView tagSelect = ViewBindings.findChildViewById(rootView, id);
            if (tagSelect == null) {
                break missingId;
            }

            id = R.id.title_main;
            TextView titleMain = ViewBindings.findChildViewById(rootView, id);
            if (titleMain == null) {
                break missingId;
            }

            id = R.id.title_sub;
            TextView titleSub = ViewBindings.findChildViewById(rootView, id);
            if (titleSub == null) {
                break missingId;
            }

            id = R.id.top_bar;
            ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
            if (topBar == null) {
                break missingId;
            }

            // rootView and drawerLayout here are the same object. The positional order must match
            // the constructor, where several arguments share the ImageView or TextView type.
            return new ActivityMainBinding((ConstraintLayout) rootView, btnMore, drawerLayout,
                    fragmentContainer, importFragmentContainer, navBook, navList, navRss,
                    navSetting, navStorage, tagSelect, titleMain, titleSub, topBar);
        }
        // Names the first missing id in lookup order, so with both nav_book and top_bar absent
        // only nav_book is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
