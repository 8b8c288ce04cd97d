/*
 * Asks the user to confirm deleting a folder and reports the answer through the inherited
 * notifyDialogButtonClicked, using ACTION_CODE and a Bundle whose KEY_CANCEL is false for delete
 * and true for cancel. A flag makes sure exactly one result is sent, even when the dialog is
 * destroyed without a button press.
 */
package com.velnenor.home.folder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quadania.launcher.R;
import com.velnenor.home.HomeDialogFragment;

public class FolderDeleteDialogFragment extends HomeDialogFragment {

    public static final String TAG = "folderDeleteDialog";

    public static final String KEY_CANCEL = "cancel";

    public static final int ACTION_CODE = R.id.dialog_delete_folder_action;

    /**
     * Set before dismissing in both button handlers, so onDestroy knows a result was already sent
     * and does not add a second, cancel result.
     */
    private boolean mIsListenerNotified = false;

    public static FolderDeleteDialogFragment newInstance() {
        return new FolderDeleteDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.home_folder_confirm_delete_txt)
                .setPositiveButton(R.string.gui_delete_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mIsListenerNotified = true;
                        dialog.dismiss();
                        notifyDialogButtonClicked(false);
                    }
                })
                .setNegativeButton(R.string.gui_cancel_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mIsListenerNotified = true;
                        dialog.dismiss();
                        notifyDialogButtonClicked(true);
                    }
                })
                .create();
    }

    @Override
    public void onDestroy() {
        // Closing the dialog without a button, such as by back or an outside touch, is reported as
        // a cancel.
        if (!mIsListenerNotified) {
            notifyDialogButtonClicked(true);
            mIsListenerNotified = true;
        }
        super.onDestroy();
    }

    /**
     * Wraps the cancel flag under KEY_CANCEL and forwards it with the fixed ACTION_CODE.
     */
    private void notifyDialogButtonClicked(boolean isCancel) {
        Bundle result = new Bundle();
        result.putBoolean(KEY_CANCEL, isCancel);
        notifyDialogButtonClicked(ACTION_CODE, result);
    }

}
