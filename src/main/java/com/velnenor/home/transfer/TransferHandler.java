package com.velnenor.home.transfer;

/**
 * Interface that describes what the Workspace has to implement in order to
 * handle {@link Transferable}s and {@link DragSource}s.
 */
public interface TransferHandler {
    /**
     * Starts a drag and drop transaction. This happens for instance when the
     * user started dragging a {@link Transferable}.
     *
     * @param dragSource {@link DragSource} starting the transaction
     * @param hintDrawTargets Draw area targets that are already hinted when the drag starts.
     * @param transferable {@link Transferable} to add to the workspace
     */
    void startTransfer(DragSource dragSource, int hintDrawTargets, Transferable transferable);

    /**
     * Cancels the current ongoing transfer if any. If there is no ongoing transfer, nothing will
     * happen.
     */
    void cancelTransfer();

    /**
     * @return true if there is an ongoing transfer.
     */
    boolean isInTransfer();

    /**
     * Checks if the Drop target originates from our {@link TransferHandler}
     * @param dropTarget to check.
     */
    boolean isOurTransfer(DropTarget dropTarget);
}
