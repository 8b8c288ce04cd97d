package com.velnenor.home.transfer;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentTransform;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The drag and drop layer of the scene. During a transfer it carries an image of the dragged
 * item under the finger, finds the {@link DropTarget} beneath it (the topmost visible component
 * holding one under {@link DropTarget#PROPERTY_DROP_TARGET} that contains the touch point, else
 * the topmost visible background target), tells the targets when the item enters, moves over and
 * exits them, and on release hands the drop to the target and its outcome to the
 * {@link DragSource}. It must be the topmost child of its parent so that it sees every touch
 * event first.
 */
public class TransferView extends Component implements TransferHandler, Scene.Touchable {

    /**
     * Listener told when a transfer starts and ends.
     */
    public interface TransferViewListener {

        void onTransferStart();

        void onTransferEnd();
    }

    private final List<TransferViewListener> mListeners = new ArrayList<TransferViewListener>();

    /**
     * Ids of components whose drop targets take no part in the current transfer.
     */
    private final Set<Integer> mRemovedTargets = new HashSet<Integer>();

    private final DropTarget.TransferEvent mTransferEvent = new DropTarget.TransferEvent();

    private final float[] mLocal = new float[2];

    private DragSource mDragSource;

    private Transferable mTransferable;

    /**
     * The TransferConstants.ACTION_REQUEST_* bits the source offers, handed to the target on drop.
     */
    private int mActions;

    private Image mTransferImage;

    private DropTarget mCurrentTarget;

    private Component mCurrentTargetComponent;

    private boolean mCurrentTargetAccepts;

    /**
     * True from the release until the target has finished the drop.
     */
    private boolean mDropping;

    private float mLastTouchX;

    private float mLastTouchY;

    /**
     * Offset from the touch point to the centre of the transfer image.
     */
    private float mOffsetX;

    private float mOffsetY;

    public TransferView(Scene scene) {
        super(scene);
        setName("TransferView");
    }

    public void addTransferListener(TransferViewListener listener) {
        mListeners.add(listener);
    }

    public void removeAllListeners() {
        mListeners.clear();
    }

    /**
     * Leaves the drop target of the component with the given id out of the current transfer.
     *
     * @param id The component id.
     */
    public void removeTarget(int id) {
        // Left-out ids stay in the set until the next transfer ends, including ids added while no
        // transfer runs.
        mRemovedTargets.add(id);
        // Removing the current target sends it exit now, so its enter and exit stay paired. The
        // next move picks another target.
        if (mCurrentTargetComponent != null && mCurrentTargetComponent.getId() == id) {
            mCurrentTarget.exit(mTransferable, mTransferImage);
            setCurrentTarget(null, null);
        }
    }

    @Override
    public void startTransfer(DragSource dragSource, int actions, Transferable transferable) {
        mDragSource = dragSource;
        mTransferable = transferable;
        mActions = actions;
        mDropping = false;

        Component component = transferable.getComponent();
        // The screen bounds are read before the capture, which draws the component elsewhere.
        RectF bounds = new RectF();
        ComponentTransform.calculateBoundingRect(component, bounds);
        Bitmap bitmap = transferable.getBitmap();
        if (bitmap == null) {
            bitmap = component.createBitmap();
        }
        mTransferImage = new Image(getScene(), bitmap);
        mTransferImage.setName("TransferImage");
        addChild(mTransferImage);
        // Empty bounds, such as a zero-sized component, put the centre of the image on the finger.
        if (bounds.isEmpty()) {
            mOffsetX = 0f;
            mOffsetY = 0f;
        } else {
            // Keeps the item where it was relative to the finger. For example, centre (200, 300)
            // and touch (180, 320) give offset (20, -20).
            mOffsetX = bounds.centerX() - mLastTouchX;
            mOffsetY = bounds.centerY() - mLastTouchY;
        }
        // Places the image and finds the first target at once, before any move event.
        moveTo(mLastTouchX, mLastTouchY);

        for (TransferViewListener listener : mListeners) {
            listener.onTransferStart();
        }
    }

    @Override
    public void cancelTransfer() {
        if (isInTransfer()) {
            // No exit is sent while dropping, because the target already has the drop.
            if (mCurrentTarget != null && !mDropping) {
                mCurrentTarget.exit(mTransferable, mTransferImage);
            }
            endTransfer(TransferConstants.DROP_CANCELED, null);
        }
    }

    @Override
    public boolean isInTransfer() {
        return mTransferable != null;
    }

    @Override
    public boolean isOurTransfer(DropTarget dropTarget) {
        return isInTransfer() && mCurrentTarget == dropTarget;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are recorded even outside a transfer, so startTransfer knows where the finger
        // is.
        mLastTouchX = event.getX();
        mLastTouchY = event.getY();
        // Events pass on unconsumed outside a transfer and while the target is handling the drop.
        if (!isInTransfer() || mDropping) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(mLastTouchX, mLastTouchY);
                break;
            case MotionEvent.ACTION_UP:
                // A final move comes before the drop, so the target sees the release point.
                moveTo(mLastTouchX, mLastTouchY);
                drop();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelTransfer();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return false;
    }

    /**
     * Moves the transfer image under the touch point and updates the current drop target.
     */
    private void moveTo(float touchX, float touchY) {
        final float itemX = touchX + mOffsetX;
        final float itemY = touchY + mOffsetY;
        // Screen coordinates are turned into this view's own coordinates.
        mTransferImage.setPosition(itemX - getWorldX(), itemY - getWorldY());

        mTransferEvent.xScreenTouchPosition = touchX;
        mTransferEvent.yScreenTouchPosition = touchY;
        mTransferEvent.xScreenItemPosition = itemX;
        mTransferEvent.yScreenItemPosition = itemY;

        Component found = findTargetComponent(getScene(), touchX, touchY);
        // With no target under the finger, the topmost background target is used.
        if (found == null) {
            found = findBackgroundTargetComponent(getScene());
        }
        DropTarget target = found != null
                ? (DropTarget) found.getProperty(DropTarget.PROPERTY_DROP_TARGET) : null;
        // The local position is only updated when a component is found; otherwise it keeps its
        // previous values.
        if (found != null) {
            ComponentTransform.projectScreenPointOnComponent(found, itemX, itemY, true, mLocal);
            mTransferEvent.xLocalItemPosition = mLocal[0];
            mTransferEvent.yLocalItemPosition = mLocal[1];
        }

        // The old target gets exit before the new one gets enter. setCurrentTarget resets
        // acceptance to false before enter decides it.
        if (target != mCurrentTarget) {
            if (mCurrentTarget != null) {
                mCurrentTarget.exit(mTransferable, mTransferImage);
            }
            setCurrentTarget(target, found);
            if (target != null) {
                // Whether the target accepts is decided only at enter; over does not change it.
                mCurrentTargetAccepts = target.enter(mTransferable, mTransferImage, mTransferEvent);
            }
        }
        // The target may have been left out by removeTarget from inside enter.
        if (mCurrentTarget != null) {
            mCurrentTarget.over(mTransferable, mTransferImage, mTransferEvent);
        }
        getScene().invalidate();
    }

    private void setCurrentTarget(DropTarget target, Component component) {
        mCurrentTarget = target;
        mCurrentTargetComponent = component;
        mCurrentTargetAccepts = false;
    }

    private boolean isTarget(Component component) {
        return component.getProperty(DropTarget.PROPERTY_DROP_TARGET) instanceof DropTarget
                && !mRemovedTargets.contains(component.getId());
    }

    /**
     * @return The topmost visible target component containing the point, or null.
     */
    private Component findTargetComponent(Component component, float x, float y) {
        // Children are walked from last to first, so the topmost one wins, and a target inside a
        // child beats its parent. This view and hidden subtrees are skipped.
        for (int i = component.getNbrChildren() - 1; i >= 0; i--) {
            Component child = component.getChild(i);
            if (child != this && child.isSetToVisible()) {
                Component found = findTargetComponent(child, x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        if (isTarget(component)
                && ComponentTransform.projectScreenPointOnComponent(component, x, y, false, null)) {
            return component;
        }
        return null;
    }

    /**
     * @return The topmost visible component holding a background target, or null.
     */
    private Component findBackgroundTargetComponent(Component component) {
        for (int i = component.getNbrChildren() - 1; i >= 0; i--) {
            Component child = component.getChild(i);
            if (child != this && child.isSetToVisible()) {
                Component found = findBackgroundTargetComponent(child);
                if (found != null) {
                    return found;
                }
            }
        }
        // A background target needs no containment test.
        if (isTarget(component)
                && component.hasProperty(DropTarget.PROPERTY_IS_BACKGROUND_DROP_TARGET)) {
            return component;
        }
        return null;
    }

    /**
     * Hands the item to the current target if it accepts it, else gives it back to the source.
     */
    private void drop() {
        if (mCurrentTarget == null) {
            endTransfer(TransferConstants.DROP_CANCELED, null);
        } else if (!mCurrentTargetAccepts) {
            mCurrentTarget.exit(mTransferable, mTransferImage);
            endTransfer(TransferConstants.DROP_CANCELED, null);
        } else {
            // From here, touches are ignored and cancelTransfer sends no exit.
            mDropping = true;
            // The transferable is captured so the callback can tell whether this drop is still the
            // running transfer.
            final Transferable transferable = mTransferable;
            mCurrentTarget.drop(transferable, mActions, mTransferImage,
                    new DropTarget.DropCallback() {
                        @Override
                        public void dropFinished(int result, DropEvent dropEvent) {
                            // A transfer cancelled while the target was busy is already over.
                            if (mTransferable == transferable) {
                                endTransfer(result, dropEvent);
                            }
                        }
                    });
        }
    }

    /**
     * Ends the transfer and tells the source how it went: completed if the target accepted the
     * drop, cancelled otherwise.
     */
    private void endTransfer(int result, DropEvent dropEvent) {
        // Source and item are kept, and the state is cleared before the callbacks, so isInTransfer
        // is already false inside them.
        final DragSource source = mDragSource;
        final Transferable transferable = mTransferable;
        removeChild(mTransferImage);
        mTransferImage = null;
        mTransferable = null;
        mDragSource = null;
        mDropping = false;
        setCurrentTarget(null, null);
        // Left-out targets apply to one transfer only.
        mRemovedTargets.clear();

        // Only DROP_ACCEPTED_SOURCE counts as completed. Every other result goes to
        // onTransferCanceled, and its drop event is dropped.
        if (result == TransferConstants.DROP_ACCEPTED_SOURCE) {
            source.onTransferCompleted(transferable, dropEvent);
        } else {
            source.onTransferCanceled(transferable);
        }
        for (TransferViewListener listener : mListeners) {
            listener.onTransferEnd();
        }
        getScene().invalidate();
    }
}
