/*
 * Confirmation dialog for deleting a desktop page. newInstance stores the action id and page index
 * in the fragment arguments, onCreateDialog reads them back, and only the delete button reports
 * the choice, through notifyDialogButtonClicked with the page index in a new bundle; cancel just
 * dismisses.
 */
package com.velnenor.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quadania.launcher.R;

/**
 * The delete page dialog.
 */
public class DeletePageDialogFragment extends HomeDialogFragment {

    /**
     * Creates a new instance of DeletePageDialogFragment.
     *
     * @param actionId the action ID
     * @param pageIndex the page index to delete
     * @return the delete page dialog fragment
     */
    public static DeletePageDialogFragment newInstance(int actionId, int pageIndex) {
        DeletePageDialogFragment fragment = new DeletePageDialogFragment();

        // Values go into arguments rather than fields so the framework can restore them if the
        // fragment is recreated.
        Bundle args = new Bundle();

        args.putInt(DialogFactory.ACTION_ID, actionId);
        args.putInt(DialogFactory.PAGE_INDEX, pageIndex);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Declared final so the anonymous click listener below can capture them.
        final int actionId = getArguments().getInt(DialogFactory.ACTION_ID);
        final int pageIndex = getArguments().getInt(DialogFactory.PAGE_INDEX);

        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.home_desktop_delete_pane_content_txt)
                .setPositiveButton(R.string.gui_delete_txt,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();

                                // A fresh bundle carries only the page index to the receiver; the
                                // action id is passed separately.
                                Bundle bundle = new Bundle();
                                bundle.putInt(DialogFactory.PAGE_INDEX, pageIndex);
                                notifyDialogButtonClicked(actionId, bundle);
                            }
                        }
                )
                .setNegativeButton(R.string.gui_cancel_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel sends no notification to the receiver.
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
