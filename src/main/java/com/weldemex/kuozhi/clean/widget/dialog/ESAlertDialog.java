/*
 * Alert dialog fragment built from four texts passed to newInstance. Its confirm and cancel
 * callbacks receive the fragment itself rather than the dialog interface, so a callback can
 * dismiss or inspect the fragment.
 */
package com.weldemex.kuozhi.clean.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

public class ESAlertDialog extends DialogFragment {
    /**
     * Fixed order: title, message, confirm text, cancel text, read by index in onCreateDialog.
     */
    private String[] mTexts;
    private DialogButtonClickListener mConfirmListener;
    private DialogButtonClickListener mCancelListener;

    public interface DialogButtonClickListener {
        void onClick(DialogFragment dialog);
    }

    public static ESAlertDialog newInstance(String title, String message, String confirm, String cancel) {
        ESAlertDialog dialog = new ESAlertDialog();
        dialog.mTexts = new String[]{title, message, confirm, cancel};
        return dialog;
    }

    public ESAlertDialog setConfirmListener(DialogButtonClickListener listener) {
        mConfirmListener = listener;
        return this;
    }

    public ESAlertDialog setCancelListener(DialogButtonClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The confirm listener is called on every positive click, so it must be set before the
        // dialog can be tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(mTexts[0])
                .setMessage(mTexts[1])
                .setPositiveButton(mTexts[2], (dialog, which) -> mConfirmListener.onClick(this));
        // A null or empty cancel text leaves out the negative button, so only the confirm button
        // is shown.
        if (!TextUtils.isEmpty(mTexts[3])) {
            builder.setNegativeButton(mTexts[3], (dialog, which) -> mCancelListener.onClick(this));
        }
        return builder.create();
    }
}
