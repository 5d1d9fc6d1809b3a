package com.ralrizo.babydaybook.generaldialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ralrizo.babydaybook.R;
import com.ralrizo.babydaybook.base.fragments.BaseDialogFragment;

/**
 * OK/Cancel dialog with an optional icon, title and message. The custom string travels with the
 * dialog through recreation; the listener does not, so callers attach it again by tag.
 */
public class ConfirmDialog extends BaseDialogFragment {

    private String title;
    private String message;
    private int iconResId;
    private String customString;
    private boolean negativeButtonHidden;

    private OnDialogPositiveClickListener positiveClickListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("STATE_KEY_TITLE");
            message = savedInstanceState.getString("STATE_KEY_MESSAGE");
            iconResId = savedInstanceState.getInt("STATE_KEY_ICON");
            customString = savedInstanceState.getString("STATE_KEY_CUSTOM_STRING");
            negativeButtonHidden = savedInstanceState.getBoolean("STATE_KEY_NEGATIVE_HIDDEN");
        }

        // 0 means no icon was set.
        if (iconResId != 0) {
            builder.setIcon(iconResId);
        }
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (positiveClickListener != null) {
                    positiveClickListener.onDialogPositiveClick();
                }
            }
        });

        if (!negativeButtonHidden) {
            builder.setNegativeButton(R.string.cancel, null);
        }

        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("STATE_KEY_TITLE", title);
        outState.putString("STATE_KEY_MESSAGE", message);
        outState.putInt("STATE_KEY_ICON", iconResId);
        outState.putString("STATE_KEY_CUSTOM_STRING", customString);
        outState.putBoolean("STATE_KEY_NEGATIVE_HIDDEN", negativeButtonHidden);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIcon(int iconResId) {
        this.iconResId = iconResId;
    }

    /**
     * Any value the caller needs back in the positive click, e.g. the uid or path it confirms.
     */
    public void setCustomString(String customString) {
        this.customString = customString;
    }

    public String getCustomString() {
        return customString;
    }

    /**
     * Leaves only the OK button, for dialogs that just inform.
     */
    public void hideNegativeButton() {
        negativeButtonHidden = true;
    }

    public void setDialogPositiveClickListener(OnDialogPositiveClickListener listener) {
        this.positiveClickListener = listener;
    }

    public interface OnDialogPositiveClickListener {
        void onDialogPositiveClick();
    }
}
