package com.velnenor.home.transfer;

/**
 * General transfer constants.
 */
public interface TransferConstants {

    /**
     * Signals that the user does not want to act.
     */
    int ACTION_REQUEST_NOTHING = 0x0001;

    /**
     * Signals that the source item should be deleted.
     */
    int ACTION_REQUEST_DELETE = 0x0002;

    /**
     * Signals that the source item should be moved.
     */
    int ACTION_REQUEST_MOVE = 0x0004;

    /**
     * Signals that the source item should be copied.
     */
    int ACTION_REQUEST_COPY = 0x0008;

    /**
     * Signals that the source item should be created.
     */
    int ACTION_REQUEST_CREATE = 0x0010;

    /**
     * Drop result signalling that the drop was canceled.
     */
    int DROP_CANCELED = 0;

    /**
     * Drop result signalling that the {@link Transferable} was accepted by its current DropTarget.
     */
    int DROP_ACCEPTED_SOURCE = 1;
}
