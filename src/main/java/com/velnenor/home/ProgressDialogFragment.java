package com.velnenor.home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A dialog that shows a message with a progress indicator, e.g. while the customization runs.
 */
public class ProgressDialogFragment extends HomeDialogFragment {

    /**
     * Creates a new instance of ProgressDialogFragment.
     *
     * @param message the message to show
     * @param indeterminate whether the progress is indeterminate
     * @param cancelable whether the user can cancel the dialog
     * @return the progress dialog fragment
     */
    public static ProgressDialogFragment newInstance(String message, boolean indeterminate,
            boolean cancelable) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();

        // Kept in the arguments, not in fields, so the values survive when the framework recreates
        // the fragment.
        Bundle args = new Bundle();
        args.putString(DialogFactory.MESSAGE, message);
        args.putBoolean(DialogFactory.INDETERMINATE, indeterminate);
        args.putBoolean(DialogFactory.CANCELABLE, cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // Read from the arguments each time, including after recreation.
        dialog.setMessage(getArguments().getString(DialogFactory.MESSAGE));
        dialog.setIndeterminate(getArguments().getBoolean(DialogFactory.INDETERMINATE));
        // The fragment hands its cancelable flag on to the dialog it shows.
        setCancelable(getArguments().getBoolean(DialogFactory.CANCELABLE));
        return dialog;
    }
}
