/*
 * Binds the dialog_dictionary_definition layout to final fields for a WebView, a RecyclerView, a
 * TextInputEditText and a nested ConstraintLayout named topBar. inflate creates the view tree and
 * hands its root to bind. bind finds the four views by id, then casts the root to
 * ConstraintLayout.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogDictionaryDefinitionBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final WebView dictionary;

	@NonNull
	public final RecyclerView dictionaryList;

	@NonNull
	public final TextInputEditText input;

	@NonNull
	public final ConstraintLayout topBar;

	private DialogDictionaryDefinitionBinding(@NonNull ConstraintLayout rootView,
			@NonNull WebView dictionary, @NonNull RecyclerView dictionaryList,
			@NonNull TextInputEditText input, @NonNull ConstraintLayout topBar) {
		this.rootView = rootView;
		this.dictionary = dictionary;
		this.dictionaryList = dictionaryList;
		this.input = input;
		this.topBar = topBar;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static DialogDictionaryDefinitionBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static DialogDictionaryDefinitionBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// The parent is used only for the root's layout parameters; attach false keeps the
		// returned view as the layout root. addView below attaches it when requested, which needs
		// a non-null parent.
		View root = inflater.inflate(R.layout.dialog_dictionary_definition, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static DialogDictionaryDefinitionBinding bind(@NonNull View rootView) {
		int id;
		// Views are searched in the order dictionary, dictionary_list, input, top_bar, with id
		// updated before each search. A missing input, for example, leaves id on R.id.input, so
		// the exception names it and top_bar is never searched.
		missingId: {
			id = R.id.dictionary;
			WebView dictionary = ViewBindings.findChildViewById(rootView, id);
			if (dictionary == null) {
				break missingId;
			}

			id = R.id.dictionary_list;
			RecyclerView dictionaryList = ViewBindings.findChildViewById(rootView, id);
			if (dictionaryList == null) {
				break missingId;
			}

			id = R.id.input;
			TextInputEditText input = ViewBindings.findChildViewById(rootView, id);
			if (input == null) {
				break missingId;
			}

			id = R.id.top_bar;
			// topBar is a ConstraintLayout found below the root and is a separate view from the
			// root, which is also cast to ConstraintLayout below.
			ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
			if (topBar == null) {
				break missingId;
			}

			return new DialogDictionaryDefinitionBinding((ConstraintLayout) rootView, dictionary,
					dictionaryList, input, topBar);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
