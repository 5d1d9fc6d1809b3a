/*
 * Requests one runtime permission for either an activity or a fragment. Each entry point first
 * asks the platform whether a rationale is due. If it is, a one-button confirm dialog is built,
 * its positive click is wired to the real request, and it is shown under the given tag. Otherwise
 * the request goes out at once. The two listener setters are public so a caller can bind a dialog
 * it found again by tag to the same request.
 */
package com.ralrizo.babydaybook.utils;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.generaldialogs.ConfirmDialog;

/**
 * Runtime permission requests. When Android says a rationale should be shown, a confirm dialog
 * explains the need first and asks for the permission when confirmed. The callers re-attach the
 * dialog listener by tag after recreation.
 */
public class PermissionsUtils {

    public static void askForPermission(AppCompatActivity activity, String permission, int requestCode,
                                        String dialogTag, int rationaleResId) {
        // Android returns true here only after the user has refused once without choosing not to
        // be asked again. On a first request it is false, so the system prompt appears directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            ConfirmDialog dialog = createRationaleDialog(activity, rationaleResId);
            setConfirmRationaleDialogListener(activity, permission, requestCode, dialog);
            dialog.show(activity.getSupportFragmentManager(), dialogTag);
        } else {
            // The answer comes back through the activity's onRequestPermissionsResult, keyed by
            // requestCode.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * The result goes to the fragment's onRequestPermissionsResult; the dialog is a child of the
     * fragment.
     */
    public static void askForPermissionFromFragment(Fragment fragment, String permission, int requestCode,
                                                    String dialogTag, int rationaleResId) {
        if (fragment.shouldShowRequestPermissionRationale(permission)) {
            ConfirmDialog dialog = createRationaleDialog(fragment.getActivity(), rationaleResId);
            setConfirmRationaleDialogListenerFromFragment(fragment, permission, requestCode, dialog);
            dialog.show(fragment.getChildFragmentManager(), dialogTag);
        } else {
            fragment.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /**
     * The activity, permission and code are captured by the listener, so the dialog holds on to
     * this activity until it is rebound. A confirm then makes the activity-level request.
     */
    public static void setConfirmRationaleDialogListener(final Activity activity, final String permission,
                                                         final int requestCode, ConfirmDialog dialog) {
        dialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        });
    }

    /**
     * In the fragment counterpart, the request made on confirm goes through the fragment, so the
     * result is delivered to the fragment and not to its activity.
     */
    public static void setConfirmRationaleDialogListenerFromFragment(final Fragment fragment, final String permission,
                                                                     final int requestCode, ConfirmDialog dialog) {
        dialog.setDialogPositiveClickListener(new ConfirmDialog.OnDialogPositiveClickListener() {
            @Override
            public void onDialogPositiveClick() {
                fragment.requestPermissions(new String[]{permission}, requestCode);
            }
        });
    }

    /**
     * Title and message are read through the given activity's resources. With the negative button
     * hidden, the only button left leads to the permission request.
     */
    private static ConfirmDialog createRationaleDialog(Activity activity, int rationaleResId) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(activity.getString(R.string.permission_needed));
        dialog.setMessage(activity.getString(rationaleResId));
        dialog.setIcon(R.drawable.ic_info_white);
        dialog.hideNegativeButton();
        return dialog;
    }
}
