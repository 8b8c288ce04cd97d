/*
 * Builds a confirmation dialog for uninstalling one application. newInstance stores the action id,
 * label and package name in the fragment arguments, and onCreateDialog reads them back to build
 * the dialog. Only the positive button reports back, passing the package name with the action id
 * to notifyDialogButtonClicked.
 */
package com.velnenor.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quadania.launcher.R;

/**
 * DialogFragment for uninstalling applications via the app tray.
 */
public class UninstallApplicationDialogFragment extends HomeDialogFragment {

    /**
     * Shall be used for creating an UninstallApplicationDialogFragment
     * instead of the constructor.
     *
     * @param actionId The action id to be used in
     *            {@link HomeDialogFragment.HomeDialogFragmentEventListener#onDialogButtonClicked}
     * @param appLabel The application label to display.
     * @param packageName The application package name.
     * @return The UninstallApplicationDialogFragment.
     */
    public static UninstallApplicationDialogFragment newInstance(int actionId,
            String appLabel, String packageName) {

        UninstallApplicationDialogFragment fragmentDialog = new UninstallApplicationDialogFragment();

        // Kept as fragment arguments rather than fields so the values survive the fragment being
        // recreated; the keys must match those read in onCreateDialog.
        Bundle args = new Bundle();
        args.putInt("actionId", actionId);
        args.putString("appLabel", appLabel);
        args.putString("applicationPackageName", packageName);

        fragmentDialog.setArguments(args);
        return fragmentDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If the arguments lack "actionId", getInt returns 0, which would then be reported as the
        // action id.
        final int actionId = getArguments().getInt("actionId");
        final String appLabel = getArguments().getString("appLabel");
        final String packageName = getArguments().getString("applicationPackageName");

        // The app label fills the format argument of the content string resource.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.home_app_tray_uninstall_dialog_title_txt)
                .setMessage(getResources().getString(R.string.home_app_tray_uninstall_dialog_content_txt, appLabel))
                .setPositiveButton(R.string.home_apptray_uninstall_dialog_ok_button_txt,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // A new Bundle carrying only the package name, under the same key
                                // the arguments use, is all the listener receives.
                                Bundle bundle = new Bundle();
                                bundle.putString("applicationPackageName", packageName);
                                notifyDialogButtonClicked(actionId, bundle);
                            }
                        }
                )
                .setNegativeButton(R.string.gui_cancel_txt,
                        new DialogInterface.OnClickListener() {
                            // Cancelling only closes the dialog, so no click is reported for it.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }
                )
                .create();

    }
}
