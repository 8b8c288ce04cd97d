package com.velnenor.home;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Base of the dialogs of the home screen. It reports its creation, its destruction and the
 * buttons clicked in it to the activity, when the activity is a
 * {@link HomeDialogFragmentEventListener}.
 */
public class HomeDialogFragment extends DialogFragment {

    /**
     * Receives the events of the dialog fragments.
     */
    public interface HomeDialogFragmentEventListener {
        /**
         * Called when a dialog button was clicked.
         * @param actionCode The action code the dialog was shown with.
         * @param data The values the dialog hands back.
         */
        void onDialogButtonClicked(int actionCode, Bundle data);

        /**
         * Called when a dialog fragment was created.
         * @param dialogFragment The new dialog fragment.
         */
        void onDialogFragmentCreated(HomeDialogFragment dialogFragment);

        /**
         * Called when a dialog fragment is destroyed.
         * @param dialogFragment The dialog fragment that goes away.
         */
        void onDialogFragmentDestroyed(HomeDialogFragment dialogFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up on each event, not cached, because the activity changes when it is recreated.
        HomeDialogFragmentEventListener listener = getEventListener();
        if (listener != null) {
            listener.onDialogFragmentCreated(this);
        }
    }

    @Override
    public void onDestroy() {
        // Reported before super.onDestroy, while the fragment is still attached to the activity.
        HomeDialogFragmentEventListener listener = getEventListener();
        if (listener != null) {
            listener.onDialogFragmentDestroyed(this);
        }
        super.onDestroy();
    }

    /**
     * Reports a clicked button to the activity.
     * @param actionCode The action code the dialog was shown with.
     * @param data The values the dialog hands back.
     */
    protected void notifyDialogButtonClicked(int actionCode, Bundle data) {
        // When the fragment is not attached, getActivity is null and the click is dropped.
        HomeDialogFragmentEventListener listener = getEventListener();
        if (listener != null) {
            listener.onDialogButtonClicked(actionCode, data);
        }
    }

    /**
     * Closes the dialog without reporting a button. It may be called after the activity saved
     * its state, e.g. on a Home key press.
     */
    public void cancelDialog() {
        // Unlike dismiss, this does not throw after onSaveInstanceState. The dismissal can be lost
        // if the saved state is restored.
        dismissAllowingStateLoss();
    }

    /**
     * @return The activity as event listener, or null when there is none.
     */
    private HomeDialogFragmentEventListener getEventListener() {
        Activity activity = getActivity();
        // Null both when detached and when the activity does not implement the listener.
        return activity instanceof HomeDialogFragmentEventListener
                ? (HomeDialogFragmentEventListener) activity : null;
    }
}
