package com.velnenor.home.transfer;

import com.velnenor.flix.components.Image;

/**
 * Interface to be implemented by drop targets.
 */
public interface DropTarget {

    /**
     * Property key under which a component stores the DropTarget responsible for it.
     */
    String PROPERTY_DROP_TARGET = "DropTarget.DropTarget";

    /**
     * Indicates that the drop target is part of the underlying workspace
     */
    String PROPERTY_IS_BACKGROUND_DROP_TARGET = "DropTarget.IsBackgroundDropTarget";

    /**
     * Called by the {@link TransferHandler} when a {@link Transferable} has been dropped
     * onto the drop target.
     *
     * @param transferable The transferable that has been dropped
     * @param action The action the user selected
     * @param transferImage image to use for the transfer in the Workspace.
     * @param callback DropCallback to run when drop has been finished
     */
    void drop(Transferable transferable, int action, Image transferImage, DropCallback callback);

    /**
     * Called by the {@link TransferHandler} when a {@link Transferable} is first dragged over a
     * DropTarget.
     *
     * @param transferable The transferable that is currently being dragged
     * @param transferImage image to use for the transfer in the Workspace.
     * @param event {@link TransferEvent} that describes the position of the event
     * @return True if the transferable can be dropped here, false otherwise
     */
    boolean enter(Transferable transferable, Image transferImage, TransferEvent event);

    /**
     * Invoked when a {@link Transferable} is moving across the drop target.
     *
     * @param transferable The transferable that is currently being dragged
     * @param transferImage image to use for the transfer in the Workspace.
     * @param event {@link TransferEvent} that describes the position of the event
     */
    void over(Transferable transferable, Image transferImage, TransferEvent event);

    /**
     * Called by the {@link TransferHandler} when a {@link Transferable} moves out of the drop
     * target.
     *
     * @param transferable The transferable that is currently being dragged
     * @param transferImage image to use for the transfer in the Workspace.
     */
    void exit(Transferable transferable, Image transferImage);

    /**
     * Positions of a transfer event: the touch location on screen, and the
     * item position in screen and local coordinates.
     */
    public static class TransferEvent {
        /**
         * Screen coordinates of the touch point; the x/y item positions below give the dragged
         * item in screen and then in the drop target's local space.
         */
        public float xScreenTouchPosition;
        public float yScreenTouchPosition;
        public float xScreenItemPosition;
        public float yScreenItemPosition;
        public float xLocalItemPosition;
        public float yLocalItemPosition;

        /**
         * Prints the local position first, then the item position as "world", then the touch
         * position as "screen"; the labels differ from the field names.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(toShortString())
            .append(" [x=")
            .append(xLocalItemPosition)
            .append(", y=")
            .append(yLocalItemPosition)
            .append(" x-world= ")
            .append(xScreenItemPosition)
            .append(", y-world=")
            .append(yScreenItemPosition)
            .append(" x-screen=")
            .append(xScreenTouchPosition)
            .append(", y-screen=")
            .append(yScreenTouchPosition)
            .append(" ]");
            return sb.toString();
        }

        /**
         * Builds "SimpleName@hash" like Object.toString but without the package prefix.
         */
        private String toShortString() {
            String className = getClass().getName();
            int lastPeriod = className.lastIndexOf('.');
            // A class with no package has no period, so its whole name is kept.
            if (lastPeriod != -1) {
                className = className.substring(lastPeriod + 1);
            }
            return className + "@" + Integer.toHexString(hashCode());
        }
    }

    /**
     * Callback interface for running code after a component is dropped on a drop target.
     */
    public interface DropCallback {

        /**
         * Called when the drop on a drop target has been finished.
         *
         * @see TransferHandler#startTransfer(DragSource, int, Transferable)
         */
        void dropFinished(int result, DropEvent dropEvent);
    }
}
