/*
 * Binds the activity_storage_gutenberg layout, exposing its book RecyclerView, info and search
 * bars, text input, SpringView and tip TextView. inflate creates the tree detached and lets bind
 * collect the six children. bind either yields a complete holder or throws.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.google.android.material.textfield.TextInputEditText;
import com.liaoinstan.springview.widget.SpringView;

public final class ActivityStorageGutenbergBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, typed as ConstraintLayout. The six public fields
   * are set once in the constructor.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView gutenbergBookList;

  @NonNull
  public final ConstraintLayout infoBar;

  @NonNull
  public final TextInputEditText input;

  @NonNull
  public final ConstraintLayout searchBar;

  @NonNull
  public final SpringView springView;

  @NonNull
  public final TextView tip;

  private ActivityStorageGutenbergBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView gutenbergBookList, @NonNull ConstraintLayout infoBar,
      @NonNull TextInputEditText input, @NonNull ConstraintLayout searchBar,
      @NonNull SpringView springView, @NonNull TextView tip) {
    this.rootView = rootView;
    this.gutenbergBookList = gutenbergBookList;
    this.infoBar = infoBar;
    this.input = input;
    this.searchBar = searchBar;
    this.springView = springView;
    this.tip = tip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStorageGutenbergBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStorageGutenbergBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, with parent still supplying layout parameters. The root is
    // attached by hand only when attachToParent is true, so the binding's root is the layout root,
    // not parent.
    View root = inflater.inflate(R.layout.activity_storage_gutenberg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStorageGutenbergBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is exited by break on the first null lookup, which skips the constructor
    // call. id holds that view's resource id for the message below; for example, a missing tip
    // gives a message ending in id/tip.
    missingId: {
      id = R.id.gutenberg_book_list;
      RecyclerView gutenbergBookList = ViewBindings.findChildViewById(rootView, id);
      if (gutenbergBookList == null) {
        break missingId;
      }

      id = R.id.info_bar;
      ConstraintLayout infoBar = ViewBindings.findChildViewById(rootView, id);
      if (infoBar == null) {
        break missingId;
      }

      // Ids such as input, info_bar, search_bar and spring_view also appear in other layouts. The
      // search is confined to this rootView, so those shared ids do not clash.
      id = R.id.input;
      TextInputEditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.search_bar;
      ConstraintLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.spring_view;
      SpringView springView = ViewBindings.findChildViewById(rootView, id);
      if (springView == null) {
        break missingId;
      }

      id = R.id.tip;
      TextView tip = ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      return new ActivityStorageGutenbergBinding((ConstraintLayout) rootView, gutenbergBookList,
          infoBar, input, searchBar, springView, tip);
    }
    // Reached only through a break, so the thrown NullPointerException names exactly one view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
