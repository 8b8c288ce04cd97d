/*
 * Shows and hides a drop zone at the top of the scene and turns drags entering it into a listener
 * call. The constructor attaches an inner DropTarget to the zone's drop area under a property key.
 * show and close run slide animations as scene tasks, and each first cancels any animation still
 * running. The target's enabled flag gates the listener: show clears it until its animation
 * finishes, entering clears it so the listener fires once, and exit sets it again. Drops
 * themselves always finish as cancelled.
 */
package com.velnenor.home.apptray;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Animation;
import com.velnenor.home.transfer.DropTarget;
import com.velnenor.home.transfer.TransferConstants;
import com.velnenor.home.transfer.Transferable;

public class AppTrayDropZonePresenter {

    private static final long DROPZONE_HIDE_ANIMATION_DURATION = 200L;
    private static final long DROPZONE_SHOW_ANIMATION_DURATION = 300L;

    private Scene mScene;
    private AppTrayDropZoneListener mDropZoneListener;
    private AppTrayDropZoneView mDropZone;
    private final ApptrayDropZoneTarget mDropTarget = new ApptrayDropZoneTarget();

    private ComponentAnimation mCloseAnimation = null;
    private ComponentAnimation mShowAnimation = null;

    public AppTrayDropZonePresenter(Scene scene, AppTrayDropZoneView dropZone) {
        mScene = scene;
        mDropZone = dropZone;
        // The same target object stays attached for the presenter's lifetime, so its enabled flag
        // carries over between shows and closes.
        mDropZone.getDropArea().setProperty("DropTarget.DropTarget", mDropTarget);
    }

    public void setDropZoneListener(AppTrayDropZoneListener dropZoneListener) {
        this.mDropZoneListener = dropZoneListener;
    }

    public void removeDropZoneListener() {
        mDropZoneListener = null;
    }

    public void show(boolean withAnimation) {
        // Removes any show or close task still in the scene, so the two never animate the zone at
        // the same time.
        stopAnimationsIfNeeded();

        if (withAnimation) {
            mShowAnimation = new ComponentAnimation(mDropZone, DROPZONE_SHOW_ANIMATION_DURATION);
            float anchorX = 0.5f;
            float anchorY = 0.0f;
            // On every animated show the zone is placed again at the top centre of the scene,
            // which also undoes the upward offset left by an earlier animated close.
            Layouter.place(mDropZone, anchorX, anchorY, mScene, 0.5f, 0.0f);
            // Slides from one zone height above the placed position down to it. Example: placed at
            // y 0 with height 120, y runs from -120 to 0, overshooting slightly before it settles.
            mShowAnimation.setY(mDropZone.getY() - mDropZone.getHeight(), mDropZone.getY());
            mShowAnimation.addListener(new Animation.Listener() {
                @Override
                public void onStart(Animation animation) {
                    // Drops stay disabled while the zone slides in, so a drag already over the
                    // area does not reach the listener until the animation ends.
                    mDropTarget.disableDropZone();
                    mDropZone.setVisible(true);
                }

                @Override
                public void onFinish(Animation animation) {
                    mDropTarget.enableDropZone();
                }
            });
            mShowAnimation.setInterpolator(new OvershootInterpolator());
            mScene.addTask(mShowAnimation);
        } else {
            // Without animation the zone becomes droppable and visible at once, at its current
            // position.
            mDropTarget.enableDropZone();
            mDropZone.setVisible(true);
        }
    }

    public void close(boolean withAnimation) {
        stopAnimationsIfNeeded();

        if (withAnimation) {
            mCloseAnimation = new ComponentAnimation(mDropZone, DROPZONE_HIDE_ANIMATION_DURATION);
            // Mirrors the show slide by moving up one zone height from the current position. The
            // zone is hidden only when the animation finishes.
            mCloseAnimation.setY(mDropZone.getY(), mDropZone.getY() - mDropZone.getHeight());
            mCloseAnimation.addListener(new Animation.Listener() {
                @Override
                public void onStart(Animation animation) {
                }

                @Override
                public void onFinish(Animation animation) {
                    mDropZone.setVisible(false);
                }
            });
            mCloseAnimation.setInterpolator(new DecelerateInterpolator());
            mScene.addTask(mCloseAnimation);
        } else {
            mDropZone.setVisible(false);
        }
    }

    public boolean isOpen() {
        // A zone that is visible, or still sliding in, counts as open. During a close animation
        // the zone is still visible, so isOpen and isClosed both return true until that animation
        // finishes.
        boolean isOpen = mDropZone.isVisible()
                || (mShowAnimation != null && mScene.hasTask(mShowAnimation));
        return isOpen;
    }

    public boolean isClosed() {
        boolean isClosed = !mDropZone.isVisible()
                || (mCloseAnimation != null && mScene.hasTask(mCloseAnimation));
        return isClosed;
    }

    public void onDestroy() {
        mDropZoneListener = null;
    }

    private void stopAnimationsIfNeeded() {
        if (mCloseAnimation != null) {
            mScene.removeTask(mCloseAnimation);
            mCloseAnimation = null;
        }
        if (mShowAnimation != null) {
            mScene.removeTask(mShowAnimation);
            mShowAnimation = null;
        }
    }

    private class ApptrayDropZoneTarget implements DropTarget {

        /**
         * Starts enabled, so a zone shown without animation accepts drags at once. show's
         * animation listener changes this same flag through the outer presenter.
         */
        private boolean mEnableDropZone = true;

        @Override
        public boolean enter(Transferable source, Image ghost, TransferEvent event) {
            // Returns true in every case, whether or not the listener was notified.
            boolean stopUpdates = true;
            if (isDropZoneEnabled() && mDropZoneListener != null) {
                // If the ghost has a border child, it is hidden and the scene invalidated so the
                // change is drawn.
                Component borderComponent = ghost.findById(R.id.transfer_image_border);
                if (borderComponent != null) {
                    borderComponent.setVisible(false);
                    mScene.invalidate();
                }
                // Clearing the flag before notifying makes later enter or over calls skip the
                // listener until exit sets it again, so one pass into the zone notifies once.
                disableDropZone();
                mDropZoneListener.onEnterDropZone();
            }

            return stopUpdates;
        }

        @Override
        public void over(Transferable source, Image ghost, TransferEvent event) {
            // Repeats enter's check on every move. A ghost that was already inside while the zone
            // was disabled, for example during the show animation, therefore reaches the listener
            // once the flag is set again.
            if (isDropZoneEnabled() && mDropZoneListener != null) {
                Component borderComponent = ghost.findById(R.id.transfer_image_border);
                if (borderComponent != null) {
                    borderComponent.setVisible(false);
                    mScene.invalidate();
                }
                disableDropZone();
                mDropZoneListener.onEnterDropZone();
            }
        }

        @Override
        public void exit(Transferable source, Image ghost) {
            // Re-arms the zone so the next entry notifies the listener again.
            enableDropZone();
        }

        @Override
        public void drop(Transferable item, int resultAction, Image ghost,
                DropCallback callback) {
            // Drops are always completed with DROP_CANCELED and no extra data; the listener is
            // notified on enter rather than on drop.
            callback.dropFinished(TransferConstants.DROP_CANCELED, null);
        }

        private void disableDropZone() {
            mEnableDropZone = false;
        }

        private void enableDropZone() {
            mEnableDropZone = true;
        }

        private boolean isDropZoneEnabled() {
            return mEnableDropZone;
        }

    }

    public interface AppTrayDropZoneListener {
        public void onEnterDropZone();
    }
}
