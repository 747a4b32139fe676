/*
 * Binds the dialog_dictionary_title_edit layout to final fields for a submit Button and a
 * tableTitle TextInputLayout and TextInputEditText pair, with the root cast to FixShadowLayout.
 * inflate builds the views from the layout and passes the root to bind, the single place instances
 * are constructed.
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

public final class DialogDictionaryTitleEditBinding implements ViewBinding {
	@NonNull
	private final FixShadowLayout rootView;

	@NonNull
	public final Button submit;

	@NonNull
	public final TextInputEditText tableTitleEdit;

	@NonNull
	public final TextInputLayout tableTitleInput;

	private DialogDictionaryTitleEditBinding(@NonNull FixShadowLayout rootView,
			@NonNull Button submit, @NonNull TextInputEditText tableTitleEdit,
			@NonNull TextInputLayout tableTitleInput) {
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
	public static DialogDictionaryTitleEditBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static DialogDictionaryTitleEditBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Attach false returns the layout root itself, which bind needs, while a supplied parent
		// still provides layout parameters. A true attachToParent adds the root afterwards, so it
		// must come with a non-null parent.
		View root = inflater.inflate(R.layout.dialog_dictionary_title_edit, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static DialogDictionaryTitleEditBinding bind(@NonNull View rootView) {
		int id;
		// Lookups go submit, table_title_edit, table_title_input. When table_title_edit is absent,
		// the break leaves id on it, table_title_input is skipped, and the exception message names
		// table_title_edit.
		missingId: {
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

			// Any root that is not a FixShadowLayout throws ClassCastException here.
			return new DialogDictionaryTitleEditBinding((FixShadowLayout) rootView, submit,
					tableTitleEdit, tableTitleInput);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
