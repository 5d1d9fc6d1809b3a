/*
 * Base activity whose single progress dialog is created on first show and reused; hiding keeps it,
 * and onDestroy releases it.
 */
package com.ralrizo.babydaybook;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

	private ProgressDialog progressDialog;

	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("loading");
			progressDialog.setIndeterminate(true);
		}

		progressDialog.show();
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// hide() only hides the window, so the same object is reused by the next
			// showProgressDialog call.
			progressDialog.hide();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy(); dismisses the dialog so its window does not outlive the activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
