/*
 * Handles drag-and-drop onto the trashcan through an anonymous DropTarget that the constructor
 * stores on the view under the drop-target property. When a drag enters, the dragged image is
 * tinted and the lid opens. On a drop, a folder item that was not requested as a copy first gets a
 * delete warning dialog; any other item goes straight to the throw animation. The dialog's answer
 * arrives through FolderDeleteDialogActionListener, which calls the DialogListener saved by
 * showFolderDeleteWarningDialog. The mIsDropped flag, which drop, enter and exit all share,
 * decides whether exit closes the lid itself.
 */
package com.velnenor.home.trashcan;

import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.Bundle;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.util.Animation;
import com.velnenor.home.DialogActionResultHandler;
import com.velnenor.home.DialogFactory;
import com.velnenor.home.DialogHandler;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.folder.FolderDeleteDialogFragment;
import com.velnenor.home.transfer.DropEvent;
import com.velnenor.home.transfer.DropTarget;
import com.velnenor.home.transfer.TransferConstants;
import com.velnenor.home.transfer.Transferable;
import com.velnenor.home.ui.pageview.PageItemView;

/**
 * Presenter class for the {@link TrashcanView}.
 */
public class TrashcanPresenter {

    /**
     * Alpha for the dragged image while it is over the trashcan: 136 of 255 leaves it partly
     * transparent.
     */
    private static final int TRANSFER_IMAGE_ALPHA = 136;
    private final TrashcanView mTrashcanView;
    private TrashcanListener mTrashcanListener;
    /**
     * Set by drop and cleared by enter. Exit reads it so it does not close a lid that the drop
     * path will close.
     */
    private boolean mIsDropped;
    /**
     * Non-null only while a folder warning dialog is pending, so exit can dismiss it.
     */
    private FolderDeleteDialogFragment mFolderDeleteDialogFragment;
    private DialogListener mFolderDeleteDialogListener;

    /**
     * Sets up the drop target and dialog handling for the trashcan.
     * @param view The TrashcanView
     */
    public TrashcanPresenter(TrashcanView view, DialogHandler dialogHandler) {
        mTrashcanView = view;
        // mDropTarget is a field initializer, so it is already assigned when the constructor body
        // runs.
        mTrashcanView.setProperty(DropTarget.PROPERTY_DROP_TARGET, mDropTarget);
        // Folder-delete dialog results come back here and are forwarded to the last stored
        // DialogListener.
        dialogHandler.addDialogActionListener(
                R.id.dialog_delete_folder_action,
                new FolderDeleteDialogActionListener());
    }

    /**
     * Sets the trashcan listener
     * @param listener for the trashcan actions.
     */
    public void setTrashcanListener(TrashcanListener listener) {
        mTrashcanListener = listener;
    }

    /**
     * @return Returns the created TrashcanView.
     */
    public TrashcanView getTrashcanView() {
        return mTrashcanView;
    }

    private final DropTarget mDropTarget = new DropTarget() {

        @Override
        public void drop(final Transferable transferable,
        final int action,
        final Image transferImage,
        final DropCallback callback) {
            final Component component = transferable.getComponent();
            mIsDropped = true;

            // Bitwise test on the action. For example, MOVE (0x0004) & COPY (0x0008) is 0, so the
            // warning is shown; COPY|MOVE (0x000C) & COPY gives 0x0008, so the dialog is skipped.
            if (transferable.getItem() instanceof FolderItem && (action & TransferConstants.ACTION_REQUEST_COPY) != TransferConstants.ACTION_REQUEST_COPY) {
                showFolderDeleteWarningDialog(new DialogListener() {
                    @Override
                    public void onOk() {
                        finishTrashDrop(transferImage, callback, component);
                        mFolderDeleteDialogFragment = null;
                    }

                    @Override
                    public void onCancel() {
                        // Canceling reports DROP_CANCELED with no DropEvent and closes the lid
                        // quickly right here.
                        callback.dropFinished(TransferConstants.DROP_CANCELED, null);
                        mTrashcanView.closeLid(null, true);
                        mFolderDeleteDialogFragment = null;
                    }
                });
            } else {
                finishTrashDrop(transferImage, callback, component);
            }
        }

        // The listener is notified first, then the image is thrown. The drop is reported as
        // accepted only after both the throw and the fast lid-close animations have finished.
        private void finishTrashDrop(final Image transferImage, final DropCallback callback, Component component) {
            // Notify the TrashcanListener
            if (component instanceof PageItemView && null != mTrashcanListener) {
                PageItemView item = (PageItemView)component;
                mTrashcanListener.onDroppedInTrashcan(item);
            }

            // Throw the transferImage into the bin.
            mTrashcanView.throwItem(transferImage, new Animation.Listener() {
                @Override
                public void onStart(Animation animation) {
                    // Hides the original dragged image once the mesh copy of its bitmap starts
                    // animating, so only one is visible.
                    transferImage.setVisible(false);
                }
                @Override
                public void onFinish(Animation animation) {
                    // Close the lid, and finish the trash animation.
                    mTrashcanView.closeLid(new Animation.Listener() {

                        @Override
                        public void onStart(Animation animation) {
                        }

                        @Override
                        public void onFinish(Animation animation) {
                            // Report the drop as accepted.
                            callback.dropFinished(
                                    TransferConstants.DROP_ACCEPTED_SOURCE,
                                    new DropEvent(false, TransferConstants.ACTION_REQUEST_NOTHING));
                        }
                    }, true);
                }
            });
        }

        @Override
        public boolean enter(Transferable transferable, Image transferImage,
                TransferEvent event) {
            // Set transparent, red tinted bitmap when entering the trashcan.
            Paint paint = transferImage.getPaint();
            paint.setAlpha(TRANSFER_IMAGE_ALPHA);
            // A tint is added only when no filter is present. The multiply color keeps just the
            // red channel, and the 0x44 add lifts every channel, giving a red tint.
            if (paint.getColorFilter() == null) {
                paint.setColorFilter(
                        new LightingColorFilter(0xffff0000, 0xff444444));
            }

            mTrashcanView.openLid();
            // Each new entry starts as not dropped, so a later exit without a drop closes the lid.
            mIsDropped = false;

            // Should be able to drop on trashcan.
            return true;
        }

        @Override
        public void over(Transferable transferable, Image transferImage,
                TransferEvent event) {
            // Do nothing.
        }

        @Override
        public void exit(Transferable transferable, Image transferImage) {
            // Leaving the trashcan while the warning is shown dismisses the dialog and forgets it.
            if (mFolderDeleteDialogFragment != null) {
                mFolderDeleteDialogFragment.dismiss();
                mFolderDeleteDialogFragment = null;
            }

            // Revert bitmap state when leaving the trashcan.
            Paint paint = transferImage.getPaint();
            // Undoes enter: full opacity and no color filter.
            paint.setAlpha(0xff);
            if (paint.getColorFilter() != null) {
                paint.setColorFilter(null);
            }

            // If the item did not get dropped, the lid is closed here.
            // Otherwise the lid is closed by the throwItem animation in #drop().
            if (!mIsDropped) {
                mTrashcanView.closeLid(null, false);
            }
        }
    };

    private void showFolderDeleteWarningDialog(DialogListener listener) {
        mFolderDeleteDialogListener = listener;
        mFolderDeleteDialogFragment =
                FolderDeleteDialogFragment.newInstance();
        DialogFactory.showDialog("folderDeleteDialog", mFolderDeleteDialogFragment);
    }

    private interface DialogListener {
        void onOk();
        void onCancel();
    }

    public class FolderDeleteDialogActionListener implements DialogActionResultHandler.DialogActionListener {
        @Override
        public void onDialogActionPerformed(int dialogActionCode, Bundle bundle) {
            if (dialogActionCode == R.id.dialog_delete_folder_action) {
                // A missing bundle or a missing "cancel" key both count as cancel; only an
                // explicit false confirms the folder deletion.
                boolean canceled = true;
                if (null != bundle) {
                    canceled = bundle.getBoolean("cancel", true);
                }
                // Stays null until the first warning dialog is shown, so earlier results are
                // ignored.
                if (null != mFolderDeleteDialogListener) {
                    if (canceled) {
                        mFolderDeleteDialogListener.onCancel();
                    } else {
                        mFolderDeleteDialogListener.onOk();
                    }
                }
            }
        }
    }

}
