/*
 * Binds the dialog_privacy_policy layout, holding its ConstraintLayout root and one FrameLayout
 * found by the article_content id. inflate creates the views from the layout, and bind does the
 * lookup and builds the instance.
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

public final class DialogPrivacyPolicyBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final FrameLayout articleContent;

	private DialogPrivacyPolicyBinding(@NonNull ConstraintLayout rootView,
			@NonNull FrameLayout articleContent) {
		this.rootView = rootView;
		this.articleContent = articleContent;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static DialogPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static DialogPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Attach false returns the layout root for bind. addView below attaches it only when
		// asked, and a non-null parent is needed then.
		View root = inflater.inflate(R.layout.dialog_privacy_policy, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static DialogPrivacyPolicyBinding bind(@NonNull View rootView) {
		int id;
		// With a single lookup, id can only be R.id.article_content when the block is left by
		// break, so that is the name in the exception.
		missingId: {
			id = R.id.article_content;
			FrameLayout articleContent = ViewBindings.findChildViewById(rootView, id);
			if (articleContent == null) {
				break missingId;
			}

			return new DialogPrivacyPolicyBinding((ConstraintLayout) rootView, articleContent);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
