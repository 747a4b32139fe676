/*
 * Binds the dictionary screen's layout. inflate builds the view tree from
 * R.layout.activity_dictionary and passes its root to bind. bind resolves the three views by id,
 * in field order, before the private constructor stores them. Callers get either a complete
 * binding or a NullPointerException that names the first id not found.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * Binding for R.layout.activity_dictionary. Holds the back and import buttons over the swipeable dictionary list.
 */
public final class ActivityDictionaryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ImageView dictionaryImport;

  @NonNull
  public final SwipeRecyclerView dictionaryList;

  private ActivityDictionaryBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back, @NonNull ImageView dictionaryImport, @NonNull SwipeRecyclerView dictionaryList) {
    this.rootView = rootView;
    this.back = back;
    this.dictionaryImport = dictionaryImport;
    this.dictionaryList = dictionaryList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDictionaryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDictionaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_dictionary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDictionaryBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block ends in a return. Breaking out of it skips to the exception, with id
    // still set to the lookup that failed.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.dictionary_import;
      ImageView dictionaryImport = ViewBindings.findChildViewById(rootView, id);
      if (dictionaryImport == null) {
        break missingId;
      }

      id = R.id.dictionary_list;
      // The assignment casts the found view, so a view of another class under dictionary_list
      // throws ClassCastException.
      SwipeRecyclerView dictionaryList = ViewBindings.findChildViewById(rootView, id);
      if (dictionaryList == null) {
        break missingId;
      }

      return new ActivityDictionaryBinding((ConstraintLayout) rootView, back, dictionaryImport, dictionaryList);
    }
    // Only a failed lookup gets here; getResourceName turns the int id into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
