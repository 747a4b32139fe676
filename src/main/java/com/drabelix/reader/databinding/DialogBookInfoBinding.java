/*
 * Binds the dialog_book_info layout to typed fields: inflate builds the view tree from the layout,
 * and bind looks up twelve views beneath the root by id. bind then casts the root to
 * FixShadowLayout and stores everything in the final fields of a new instance. Each of four text
 * fields is bound twice, as a TextInputLayout and as a TextInputEditText under separate ids. Next
 * to them are the bookCover ImageView, the cancel and save buttons and a title TextView.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.drabelix.reader.component.view.shadow.FixShadowLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogBookInfoBinding implements ViewBinding {
	@NonNull
	private final FixShadowLayout rootView;

	@NonNull
	public final TextInputEditText bookAuthorEdit;

	@NonNull
	public final TextInputLayout bookAuthorInput;

	@NonNull
	public final ImageView bookCover;

	@NonNull
	public final TextInputEditText bookDescriptionsEdit;

	@NonNull
	public final TextInputLayout bookDescriptionsInput;

	@NonNull
	public final TextInputEditText bookNameEdit;

	@NonNull
	public final TextInputLayout bookNameInput;

	@NonNull
	public final TextInputEditText bookPublishEdit;

	@NonNull
	public final TextInputLayout bookPublishInput;

	@NonNull
	public final Button cancel;

	@NonNull
	public final Button save;

	@NonNull
	public final TextView title;

	/**
	 * Only bind calls this constructor, after every lookup has returned a non-null view, so each
	 * public field is non-null for the life of the instance.
	 */
	private DialogBookInfoBinding(@NonNull FixShadowLayout rootView,
			@NonNull TextInputEditText bookAuthorEdit, @NonNull TextInputLayout bookAuthorInput,
			@NonNull ImageView bookCover, @NonNull TextInputEditText bookDescriptionsEdit,
			@NonNull TextInputLayout bookDescriptionsInput, @NonNull TextInputEditText bookNameEdit,
			@NonNull TextInputLayout bookNameInput, @NonNull TextInputEditText bookPublishEdit,
			@NonNull TextInputLayout bookPublishInput, @NonNull Button cancel, @NonNull Button save,
			@NonNull TextView title) {
		this.rootView = rootView;
		this.bookAuthorEdit = bookAuthorEdit;
		this.bookAuthorInput = bookAuthorInput;
		this.bookCover = bookCover;
		this.bookDescriptionsEdit = bookDescriptionsEdit;
		this.bookDescriptionsInput = bookDescriptionsInput;
		this.bookNameEdit = bookNameEdit;
		this.bookNameInput = bookNameInput;
		this.bookPublishEdit = bookPublishEdit;
		this.bookPublishInput = bookPublishInput;
		this.cancel = cancel;
		this.save = save;
		this.title = title;
	}

	@Override
	@NonNull
	public FixShadowLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static DialogBookInfoBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static DialogBookInfoBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// The parent is given to the inflater only for layout parameters. Attach is false so the
		// returned view is the layout root, which bind needs, rather than parent.
		View root = inflater.inflate(R.layout.dialog_book_info, parent, false);
		// attachToParent true with a null parent throws NullPointerException at addView, so
		// callers that attach must pass a parent.
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static DialogBookInfoBinding bind(@NonNull View rootView) {
		int id;
		// Lookups run in alphabetical order of the id names, and id always holds the one being
		// searched, so breaking out reports the first absent id in that order. With book_cover
		// missing, the two book_author views are found, the nine after it are skipped, and the
		// message names book_cover.
		missingId: {
			id = R.id.book_author_edit;
			TextInputEditText bookAuthorEdit = ViewBindings.findChildViewById(rootView, id);
			if (bookAuthorEdit == null) {
				break missingId;
			}

			id = R.id.book_author_input;
			TextInputLayout bookAuthorInput = ViewBindings.findChildViewById(rootView, id);
			if (bookAuthorInput == null) {
				break missingId;
			}

			id = R.id.book_cover;
			ImageView bookCover = ViewBindings.findChildViewById(rootView, id);
			if (bookCover == null) {
				break missingId;
			}

			id = R.id.book_descriptions_edit;
			TextInputEditText bookDescriptionsEdit = ViewBindings.findChildViewById(rootView, id);
			if (bookDescriptionsEdit == null) {
				break missingId;
			}

			id = R.id.book_descriptions_input;
			TextInputLayout bookDescriptionsInput = ViewBindings.findChildViewById(rootView, id);
			if (bookDescriptionsInput == null) {
				break missingId;
			}

			id = R.id.book_name_edit;
			TextInputEditText bookNameEdit = ViewBindings.findChildViewById(rootView, id);
			if (bookNameEdit == null) {
				break missingId;
			}

			id = R.id.book_name_input;
			TextInputLayout bookNameInput = ViewBindings.findChildViewById(rootView, id);
			if (bookNameInput == null) {
				break missingId;
			}

			id = R.id.book_publish_edit;
			TextInputEditText bookPublishEdit = ViewBindings.findChildViewById(rootView, id);
			if (bookPublishEdit == null) {
				break missingId;
			}

			id = R.id.book_publish_input;
			TextInputLayout bookPublishInput = ViewBindings.findChildViewById(rootView, id);
			if (bookPublishInput == null) {
				break missingId;
			}

			id = R.id.cancel;
			Button cancel = ViewBindings.findChildViewById(rootView, id);
			if (cancel == null) {
				break missingId;
			}

			id = R.id.save;
			Button save = ViewBindings.findChildViewById(rootView, id);
			if (save == null) {
				break missingId;
			}

			id = R.id.title;
			TextView title = ViewBindings.findChildViewById(rootView, id);
			if (title == null) {
				break missingId;
			}

			// The root must be a FixShadowLayout; any other root type makes this cast throw
			// ClassCastException.
			return new DialogBookInfoBinding((FixShadowLayout) rootView, bookAuthorEdit,
					bookAuthorInput, bookCover, bookDescriptionsEdit, bookDescriptionsInput,
					bookNameEdit, bookNameInput, bookPublishEdit, bookPublishInput, cancel, save,
					title);
		}
		// This is reached only through a break; it turns the numeric id back into its full
		// resource name for the NullPointerException message.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
