package com.velnenor.home.transfer;

/**
 * The origin of a transfer, told how the transfer it started ended.
 *
 * @see TransferHandler#startTransfer(DragSource, int, Transferable)
 */
public interface DragSource {

    /**
     * The transferable was dropped on a target that accepted it.
     *
     * @param transferable The transferred item.
     * @param dropEvent What the target did with it.
     */
    void onTransferCompleted(Transferable transferable, DropEvent dropEvent);

    /**
     * The transfer was cancelled or no target accepted it; the source takes the item back.
     *
     * @param transferable The transferred item.
     */
    void onTransferCanceled(Transferable transferable);
}
