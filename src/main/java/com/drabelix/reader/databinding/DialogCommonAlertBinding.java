/*
 * Binds the dialog_common_alert layout to final fields: a Flow helper named buttonFlow, msg and
 * title TextViews, and three TextViews named negativeBtn, neutralBtn and positiveBtn. inflate
 * creates the tree, and bind collects the six views by id beneath the ConstraintLayout root. If
 * any is missing, bind fails with a NullPointerException that names the first missing id.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

public final class DialogCommonAlertBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final Flow buttonFlow;

	@NonNull
	public final TextView msg;

	@NonNull
	public final TextView negativeBtn;

	@NonNull
	public final TextView neutralBtn;

	@NonNull
	public final TextView positiveBtn;

	@NonNull
	public final TextView title;

	/**
	 * The constructor is private so that instances come only from bind, which has already checked
	 * all six views for null.
	 */
	private DialogCommonAlertBinding(@NonNull ConstraintLayout rootView, @NonNull Flow buttonFlow,
			@NonNull TextView msg, @NonNull TextView negativeBtn, @NonNull TextView neutralBtn,
			@NonNull TextView positiveBtn, @NonNull TextView title) {
		this.rootView = rootView;
		this.buttonFlow = buttonFlow;
		this.msg = msg;
		this.negativeBtn = negativeBtn;
		this.neutralBtn = neutralBtn;
		this.positiveBtn = positiveBtn;
		this.title = title;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static DialogCommonAlertBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static DialogCommonAlertBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Attach stays false so the returned view is the layout root rather than parent. The
		// parent only contributes layout parameters, and attaching follows as a separate addView.
		View root = inflater.inflate(R.layout.dialog_common_alert, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static DialogCommonAlertBinding bind(@NonNull View rootView) {
		int id;
		// The search order is button_flow, msg, negativeBtn, neutralBtn, positiveBtn, title. Since
		// id is updated before each search, a missing neutralBtn stops the chain there and becomes
		// the reported id, leaving positiveBtn and title unsearched.
		missingId: {
			id = R.id.button_flow;
			Flow buttonFlow = ViewBindings.findChildViewById(rootView, id);
			if (buttonFlow == null) {
				break missingId;
			}

			id = R.id.msg;
			TextView msg = ViewBindings.findChildViewById(rootView, id);
			if (msg == null) {
				break missingId;
			}

			id = R.id.negativeBtn;
			TextView negativeBtn = ViewBindings.findChildViewById(rootView, id);
			if (negativeBtn == null) {
				break missingId;
			}

			id = R.id.neutralBtn;
			TextView neutralBtn = ViewBindings.findChildViewById(rootView, id);
			if (neutralBtn == null) {
				break missingId;
			}

			id = R.id.positiveBtn;
			TextView positiveBtn = ViewBindings.findChildViewById(rootView, id);
			if (positiveBtn == null) {
				break missingId;
			}

			id = R.id.title;
			TextView title = ViewBindings.findChildViewById(rootView, id);
			if (title == null) {
				break missingId;
			}

			// A root that is not a ConstraintLayout throws ClassCastException here, after all six
			// lookups have succeeded.
			return new DialogCommonAlertBinding((ConstraintLayout) rootView, buttonFlow, msg,
					negativeBtn, neutralBtn, positiveBtn, title);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
