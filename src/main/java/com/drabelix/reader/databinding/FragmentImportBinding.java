/*
 * Binds the book import fragment layout. inflate builds R.layout.fragment_import and passes its
 * root to bind. bind resolves seven views: a select-all CheckBox, back and loading icons, the book
 * RecyclerView, the save text, and the top and bottom bars. All seven must be found or bind
 * throws, so a returned binding has every field set.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

public final class FragmentImportBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox allSelectCheckbox;

  @NonNull
  public final ImageView back;

  @NonNull
  public final RecyclerView bookList;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final ImageView findBookLoading;

  @NonNull
  public final TextView save;

  @NonNull
  public final ConstraintLayout topBar;

  /**
   * Private; bind is the single entry point and passes only views it has already checked for null.
   */
  private FragmentImportBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox allSelectCheckbox, @NonNull ImageView back, @NonNull RecyclerView bookList,
      @NonNull ConstraintLayout bottomBar, @NonNull ImageView findBookLoading,
      @NonNull TextView save, @NonNull ConstraintLayout topBar) {
    this.rootView = rootView;
    this.allSelectCheckbox = allSelectCheckbox;
    this.back = back;
    this.bookList = bookList;
    this.bottomBar = bottomBar;
    this.findBookLoading = findBookLoading;
    this.save = save;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, which keeps attaching to one place, the addView below. A call with
    // attachToParent true and a null parent therefore fails there rather than in the inflater.
    View root = inflater.inflate(R.layout.fragment_import, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImportBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Setting id before each lookup lets a break carry the failing view's id. With seven views
      // checked in order, if back and save are both absent, only back is reported.
      id = R.id.all_select_checkbox;
      CheckBox allSelectCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (allSelectCheckbox == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.book_list;
      RecyclerView bookList = ViewBindings.findChildViewById(rootView, id);
      if (bookList == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.find_book_loading;
      ImageView findBookLoading = ViewBindings.findChildViewById(rootView, id);
      if (findBookLoading == null) {
        break missingId;
      }

      id = R.id.save;
      TextView save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The layout's root has to be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentImportBinding((ConstraintLayout) rootView, allSelectCheckbox, back,
          bookList, bottomBar, findBookLoading, save, topBar);
    }
    // Turns the id left by the break into a name such as package:id/find_book_loading for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
