/*
 * Shows the app's changelog in a dialog built with QustomDialogBuilder from the change_log layout,
 * with a single OK button. The optional title resource ID is kept across recreation through the
 * saved-instance Bundle. It must be set with setTitle before the dialog is shown.
 */
package com.ralrizo.babydaybook.generaldialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import com.ralrizo.babydaybook.Changelog;
import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.base.QustomDialogBuilder;

public class ChangelogDialog extends DialogFragment {

	/**
	 * -1 means no title; any other value is passed to getString when the dialog is built.
	 */
	private int titleResId = -1;

	private QustomDialogBuilder dialogBuilder;
	private View customView;

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// A restored ID replaces whatever setTitle stored, so a recreated fragment keeps its
		// title.
		if (savedInstanceState != null) {
			titleResId = savedInstanceState.getInt("STATE_KEY_TITLE_RES_ID");
		}

		dialogBuilder = new QustomDialogBuilder(getActivity());

		dialogBuilder.setCustomView(R.layout.change_log);
		customView = dialogBuilder.getCustomView();

		if (titleResId != -1) {
			dialogBuilder.setTitle(getString(titleResId));
		}

		// Hands the layout's change_log container to a Changelog instance, which fills it.
		new Changelog((ViewGroup) customView.findViewById(R.id.change_log));

		// The OK button has no listener of its own.
		dialogBuilder.setNegativeButton(R.string.ok, null);

		return dialogBuilder.create();
	}

	public void setTitle(int titleResId) {
		this.titleResId = titleResId;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("STATE_KEY_TITLE_RES_ID", titleResId);
	}

}
