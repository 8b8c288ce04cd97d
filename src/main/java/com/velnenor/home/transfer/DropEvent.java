package com.velnenor.home.transfer;

/**
 * What a {@link DropTarget} did with a dropped {@link Transferable}, handed to the
 * {@link DragSource} through {@link DropTarget.DropCallback#dropFinished(int, DropEvent)}.
 */
public class DropEvent {

    /**
     * True if the target keeps the item in its own storage.
     */
    public final boolean targetPersistent;

    /**
     * The action the target took, one of the TransferConstants.ACTION_REQUEST_* values.
     */
    public final int action;

    /**
     * True if the item was dropped back inside its own source.
     */
    public final boolean isLocal;

    public DropEvent(boolean targetPersistent, int action) {
        // The two-argument form marks the drop as not local.
        this(targetPersistent, action, false);
    }

    public DropEvent(boolean targetPersistent, int action, boolean isLocal) {
        this.targetPersistent = targetPersistent;
        this.action = action;
        this.isLocal = isLocal;
    }
}
