/*
 * Binds the activity_storage_online_read layout to typed fields: both inflate overloads build the
 * view tree and pass its root to bind. bind finds four FrameLayout children by id and keeps them,
 * with the ConstraintLayout root, in the final fields of a new instance.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

public final class ActivityStorageOnlineReadBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final FrameLayout bookViewer;

	@NonNull
	public final FrameLayout playContainer;

	@NonNull
	public final FrameLayout tableOfContents;

	@NonNull
	public final FrameLayout toolBar;

	private ActivityStorageOnlineReadBinding(@NonNull ConstraintLayout rootView,
			@NonNull FrameLayout bookViewer, @NonNull FrameLayout playContainer,
			@NonNull FrameLayout tableOfContents, @NonNull FrameLayout toolBar) {
		this.rootView = rootView;
		this.bookViewer = bookViewer;
		this.playContainer = playContainer;
		this.tableOfContents = tableOfContents;
		this.toolBar = toolBar;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ActivityStorageOnlineReadBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ActivityStorageOnlineReadBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Passing parent with attach false lets parent supply the root's layout parameters while
		// the call still returns the layout's own root. Attaching with true would return parent
		// instead, so attaching is done separately below.
		View root = inflater.inflate(R.layout.activity_storage_online_read, parent, false);
		// A true attachToParent needs a non-null parent, since addView is called on it directly.
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ActivityStorageOnlineReadBinding bind(@NonNull View rootView) {
		int id;
		// id is set before each search, so a break leaves it on the first view not found. If
		// book_viewer exists but play_container does not, table_of_contents and tool_bar are never
		// searched and the message names play_container.
		missingId: {
			id = R.id.book_viewer;
			FrameLayout bookViewer = ViewBindings.findChildViewById(rootView, id);
			if (bookViewer == null) {
				break missingId;
			}

			id = R.id.play_container;
			FrameLayout playContainer = ViewBindings.findChildViewById(rootView, id);
			if (playContainer == null) {
				break missingId;
			}

			id = R.id.table_of_contents;
			FrameLayout tableOfContents = ViewBindings.findChildViewById(rootView, id);
			if (tableOfContents == null) {
				break missingId;
			}

			id = R.id.tool_bar;
			FrameLayout toolBar = ViewBindings.findChildViewById(rootView, id);
			if (toolBar == null) {
				break missingId;
			}

			return new ActivityStorageOnlineReadBinding((ConstraintLayout) rootView, bookViewer,
					playContainer, tableOfContents, toolBar);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
