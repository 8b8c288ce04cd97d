/*
 * Prompts for a folder name in a text field and, on the Done button or the keyboard's done action,
 * sends the current text under "message" with the actionId given to newInstance. The arguments
 * hold actionId, titleId and the starting text. onSaveInstanceState writes the edited text under
 * the same "message" key, so onCreateDialog restores the edit rather than the original after
 * recreation. Cancel only dismisses and sends nothing.
 */
package com.velnenor.home.folder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quadania.launcher.R;
import com.velnenor.home.HomeDialogFragment;

public class FolderNameDialogFragment extends HomeDialogFragment
        implements TextView.OnEditorActionListener {

    private EditText mEditText;

    public static FolderNameDialogFragment newInstance(int actionId, int titleId,
            String message) {
        FolderNameDialogFragment f = new FolderNameDialogFragment();
        Bundle args = new Bundle();
        args.putInt("actionId", actionId);
        args.putInt("titleId", titleId);
        args.putString("message", message);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int titleId = getArguments().getInt("titleId");
        String message;
        // Saved state wins over the argument, so typed text survives recreation of the dialog.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message");
        } else {
            message = getArguments().getString("message");
        }
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setPositiveButton(R.string.gui_done_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                        notifyNameChange();
                    }
                })
                .setNegativeButton(R.string.gui_cancel_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                    }
                })
                .create();
        mEditText = new EditText(getActivity());
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        mEditText.setText(message);
        // Selecting the whole name lets the first keystroke replace it.
        mEditText.selectAll();

        int padding = getActivity().getResources()
                .getDimensionPixelSize(R.dimen.folder_dialog_padding);
        // Side and top use folder_dialog_padding; the bottom gets zero.
        dialog.setView(mEditText, padding, padding, padding, 0);

        mEditText.requestFocus();
        // With focus already on the field, this asks the window to show the keyboard as soon as
        // the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mEditText.setOnEditorActionListener(this);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mEditText is null if state is saved before onCreateDialog ran; then nothing is stored
        // and the argument text is used next time.
        if (mEditText != null) {
            outState.putString("message", mEditText.getText().toString());
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent actionEvent) {
        boolean handled = false;
        // Only the done action is consumed; any other action returns false so default handling
        // goes on.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            dismiss();
            notifyNameChange();
            handled = true;
        }
        return handled;
    }

    /**
     * Sends the text as typed, with no trimming or check, so an empty name is passed on as is.
     */
    private void notifyNameChange() {
        int actionCode = getArguments().getInt("actionId");
        Bundle result = new Bundle();
        result.putString("message", mEditText.getText().toString());
        notifyDialogButtonClicked(actionCode, result);
    }
}
