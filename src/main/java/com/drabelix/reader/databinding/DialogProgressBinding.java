/*
 * Binds the dialog_progress layout to final fields for describe and title TextViews and a
 * RoundedProgressBar, under a ConstraintLayout root. inflate builds the tree and passes its root
 * to bind, which finds the three views by id before constructing the instance.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.mackhartley.roundedprogressbar.RoundedProgressBar;

public final class DialogProgressBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final TextView describe;

	@NonNull
	public final RoundedProgressBar progressBar;

	@NonNull
	public final TextView title;

	private DialogProgressBinding(@NonNull ConstraintLayout rootView, @NonNull TextView describe,
			@NonNull RoundedProgressBar progressBar, @NonNull TextView title) {
		this.rootView = rootView;
		this.describe = describe;
		this.progressBar = progressBar;
		this.title = title;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Attach is false so the call yields the layout root rather than parent. A true
		// attachToParent then adds it with addView and requires a non-null parent.
		View root = inflater.inflate(R.layout.dialog_progress, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static DialogProgressBinding bind(@NonNull View rootView) {
		int id;
		// The order is describe, progress_bar, title. If progress_bar is missing, id still holds
		// R.id.progress_bar at the break, title is never searched, and the exception names
		// progress_bar.
		missingId: {
			id = R.id.describe;
			TextView describe = ViewBindings.findChildViewById(rootView, id);
			if (describe == null) {
				break missingId;
			}

			id = R.id.progress_bar;
			RoundedProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
			if (progressBar == null) {
				break missingId;
			}

			id = R.id.title;
			TextView title = ViewBindings.findChildViewById(rootView, id);
			if (title == null) {
				break missingId;
			}

			// The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
			return new DialogProgressBinding((ConstraintLayout) rootView, describe, progressBar,
					title);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
