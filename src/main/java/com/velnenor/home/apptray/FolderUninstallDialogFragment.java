/*
 * Builds a confirmation dialog for deleting a folder. Delete dismisses the dialog and reports
 * ACTION_CODE through notifyDialogButtonClicked, with KEY_CANCEL set to false. Cancel only
 * dismisses and sends no notification. newInstance attaches no arguments, so the dialog depends on
 * nothing passed in.
 */
package com.velnenor.home.apptray;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quadania.launcher.R;
import com.velnenor.home.HomeDialogFragment;

/**
 * Show the folder uninstall dialog.
 */
public class FolderUninstallDialogFragment extends HomeDialogFragment {

    /** The fragment tag. */
    public static final String TAG = "folderUninstallDialog";

    /** The action code. */
    public static final int ACTION_CODE = R.id.dialog_uninstall_folder_action;

    /** Key telling whether the dialog was canceled. */
    public static final String KEY_CANCEL = "cancel";

    /**
     * Creates a new FolderUninstallDialogFragment.
     *
     * @return The FolderUninstallDialogFragment.
     */
    public static FolderUninstallDialogFragment newInstance() {
        final FolderUninstallDialogFragment frag = new FolderUninstallDialogFragment();
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.home_app_tray_delete_folder_confirm)
                .setPositiveButton(R.string.gui_delete_txt,
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // KEY_CANCEL is only ever set to false in this class, so a receiver sees
                        // the key only on confirmation.
                        Bundle bd = new Bundle();
                        bd.putBoolean(KEY_CANCEL, false);
                        notifyDialogButtonClicked(ACTION_CODE, bd);
                    }
                })
                .setNegativeButton(R.string.gui_cancel_txt,
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // No callback fires on Cancel, so a receiver waiting for a cancel result
                        // never receives one from this button.
                        dialog.dismiss();
                    }
                }).create();
    }
}
