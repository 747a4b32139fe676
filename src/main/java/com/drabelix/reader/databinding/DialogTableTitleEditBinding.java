/*
 * Wraps the views of the table-title edit dialog layout. The inflate overloads build
 * R.layout.dialog_table_title_edit and pass its root to bind. bind looks up the submit button, the
 * text field and its input layout, and stores them in final public fields. A layout that lacks any
 * of the three ids fails in bind with a NullPointerException rather than yielding a half-filled
 * binding.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.drabelix.reader.component.view.shadow.FixShadowLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogTableTitleEditBinding implements ViewBinding {
  @NonNull
  private final FixShadowLayout rootView;

  @NonNull
  public final Button submit;

  @NonNull
  public final TextInputEditText tableTitleEdit;

  @NonNull
  public final TextInputLayout tableTitleInput;

  /**
   * Private, so bind is the only way to obtain an instance, and it calls this only after all three
   * lookups returned non-null views.
   */
  private DialogTableTitleEditBinding(@NonNull FixShadowLayout rootView, @NonNull Button submit,
      @NonNull TextInputEditText tableTitleEdit, @NonNull TextInputLayout tableTitleInput) {
    this.rootView = rootView;
    this.submit = submit;
    this.tableTitleEdit = tableTitleEdit;
    this.tableTitleInput = tableTitleInput;
  }

  @Override
  @NonNull
  public FixShadowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTableTitleEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTableTitleEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so a non-null parent only supplies layout params.
    // Attaching is done by the addView call below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_table_title_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTableTitleEditBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Each lookup first stores its id, so a break leaves id naming the view that failed. If both
      // table_title_edit and table_title_input are absent, only table_title_edit is reported.
      id = R.id.submit;
      Button submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.table_title_edit;
      TextInputEditText tableTitleEdit = ViewBindings.findChildViewById(rootView, id);
      if (tableTitleEdit == null) {
        break missingId;
      }

      id = R.id.table_title_input;
      TextInputLayout tableTitleInput = ViewBindings.findChildViewById(rootView, id);
      if (tableTitleInput == null) {
        break missingId;
      }

      // The layout's root must be a FixShadowLayout; any other root type makes this cast throw
      // ClassCastException.
      return new DialogTableTitleEditBinding((FixShadowLayout) rootView, submit, tableTitleEdit,
          tableTitleInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
