/*
 * Binds the dialog_storage_download layout with no child fields, so an instance holds only the
 * ConstraintLayout root that getRoot returns.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.drabelix.reader.R;

public final class DialogStorageDownloadBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	private DialogStorageDownloadBinding(@NonNull ConstraintLayout rootView) {
		this.rootView = rootView;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static DialogStorageDownloadBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static DialogStorageDownloadBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Attach false makes the call return the layout root, which bind wraps. When
		// attachToParent is true the root is added to parent afterwards, so parent must be
		// non-null.
		View root = inflater.inflate(R.layout.dialog_storage_download, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static DialogStorageDownloadBinding bind(@NonNull View rootView) {
		// With no child ids to look up, the only checks are this null test and the cast below,
		// which throws ClassCastException for any root other than a ConstraintLayout.
		if (rootView == null) {
			throw new NullPointerException("rootView");
		}
		return new DialogStorageDownloadBinding((ConstraintLayout) rootView);
	}
}
