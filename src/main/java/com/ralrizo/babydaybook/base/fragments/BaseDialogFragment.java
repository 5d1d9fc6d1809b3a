/*
 * Base dialog fragment that creates a QustomDialogBuilder and logs an analytics open event under
 * the fragment tag. It shows its content embedded when no dialog exists, and empties its root view
 * on destroy.
 */
package com.ralrizo.babydaybook.base.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.ralrizo.babydaybook.analytics.AnalyticsMgr;
import com.ralrizo.babydaybook.base.QustomDialogBuilder;
import com.ralrizo.babydaybook.log.AppLog;

public abstract class BaseDialogFragment extends DialogFragment {
    protected QustomDialogBuilder builder;
    /**
     * Not assigned in this class; it is left for subclasses.
     */
    protected AlertDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the context in onCreate, so subclasses can use it only from onCreate onwards.
        builder = new QustomDialogBuilder(getContext());
        AppLog.d("getTag(): " + getTag());
        AnalyticsMgr.getInstance().logFragmentOpenedEvent(this.getTag());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // without a dialog, show the fragment embedded instead
        if ((getDialog() == null)) {
            setShowsDialog(false);
        }

        // Must come after setShowsDialog, because the DialogFragment super call attaches the view
        // to a dialog only while showsDialog is true.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Assumes the root view is a ViewGroup; any other root type would fail this cast.
        if (getView() != null) {
            ((ViewGroup) getView()).removeAllViews();
        }
    }
}
