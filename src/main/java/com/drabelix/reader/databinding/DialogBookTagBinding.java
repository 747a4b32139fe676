/*
 * Binds the dialog_book_tag layout, whose root is cast to FixShadowLayout, to final fields for
 * cancel and save buttons, a tags RecyclerView, and tip and title TextViews. The inflate overloads
 * create the views and funnel into bind, which searches each id below the root and throws on the
 * first one it cannot find.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.drabelix.reader.component.view.shadow.FixShadowLayout;

public final class DialogBookTagBinding implements ViewBinding {
	@NonNull
	private final FixShadowLayout rootView;

	@NonNull
	public final Button cancel;

	@NonNull
	public final Button save;

	@NonNull
	public final RecyclerView tags;

	@NonNull
	public final TextView tip;

	@NonNull
	public final TextView title;

	private DialogBookTagBinding(@NonNull FixShadowLayout rootView, @NonNull Button cancel,
			@NonNull Button save, @NonNull RecyclerView tags, @NonNull TextView tip,
			@NonNull TextView title) {
		this.rootView = rootView;
		this.cancel = cancel;
		this.save = save;
		this.tags = tags;
		this.tip = tip;
		this.title = title;
	}

	@Override
	@NonNull
	public FixShadowLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static DialogBookTagBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static DialogBookTagBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Attach is false here even when a parent is given, so the call returns the inflated root
		// for bind. A true attachToParent then adds it to parent, which must be non-null.
		View root = inflater.inflate(R.layout.dialog_book_tag, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static DialogBookTagBinding bind(@NonNull View rootView) {
		int id;
		// The search order is cancel, save, tags, tip, title. If tags is absent, cancel and save
		// are found, tip and title are never looked up, and the message names tags.
		missingId: {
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

			id = R.id.tags;
			RecyclerView tags = ViewBindings.findChildViewById(rootView, id);
			if (tags == null) {
				break missingId;
			}

			id = R.id.tip;
			TextView tip = ViewBindings.findChildViewById(rootView, id);
			if (tip == null) {
				break missingId;
			}

			id = R.id.title;
			TextView title = ViewBindings.findChildViewById(rootView, id);
			if (title == null) {
				break missingId;
			}

			return new DialogBookTagBinding((FixShadowLayout) rootView, cancel, save, tags, tip,
					title);
		}
		// This is reached only via a break, so id is the missing view's id and getResourceName
		// gives its full resource name.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
