package com.velnenor.home;

/**
 * Lets a part of the home screen listen to the buttons of the dialogs it shows.
 * {@link IntentHandler} is the same for activity results.
 */
public interface DialogHandler {

    /**
     * Adds a listener for a dialog action code. A listener added for a code that is already used
     * replaces the earlier one.
     * @param actionCode The action code the dialog reports its button with.
     * @param listener Listener called when a dialog reports that action code.
     */
    void addDialogActionListener(int actionCode, DialogActionResultHandler.DialogActionListener listener);

    /**
     * Removes the listener of a dialog action code.
     * @param actionCode The action code the listener was added for.
     */
    void removeDialogActionListener(int actionCode);
}
