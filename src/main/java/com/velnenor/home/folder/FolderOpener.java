package com.velnenor.home.folder;

import android.os.Handler;
import android.os.Looper;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.home.DialogHandler;
import com.velnenor.home.apptray.AppTrayAdapter;
import com.velnenor.home.apptray.AppTrayUninstallStateEnabledChecker;
import com.velnenor.home.badge.BadgeManager;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.model.ResourceHandler;
import com.velnenor.home.presenter.view.FolderItemView;
import com.velnenor.home.statistics.StatisticsManager;
import com.velnenor.home.storage.Storage;
import com.velnenor.home.transfer.TransferHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that controls the folder opening/presentation.
 */
public class FolderOpener {

    /**
     * Different folder opening modes, used as bit flags.
     */
    // CHECKSTYLE IGNORE FURTHER LINES
    public interface OpenFolderMode {

        /**
         * Normal mode.
         */
        public static final int MODE_NORMAL = 0;

        /**
         * Uninstall mode. Items in the folder get an uninstall state checker.
         */
        public static final int MODE_UNINSTALL = 1;

        /**
         * Persistent mode.
         */
        public static final int MODE_PERSISTENT = 2;

        /**
         * Locate mode.
         */
        public static final int MODE_LOCATE = 4;

    }

    /**
     * Listener for open folder events.
     */
    public interface OpenFolderListener {
        /**
         * A folder has been closed.
         * @param isDraggingItem True if an item is being dragged when the folder closes.
         */
        void onFolderClosed(boolean isDraggingItem);

        /**
         * User has pressed the folder delete button.
         */
        void onFolderDeletePressed();
    }

    private OpenFolderAdapter mAdapter;

    private OpenFolderModel mModel;

    private OpenFolderPresenter mPresenter;

    private OpenFolderView mView;

    private boolean mIsOpen = false;

    private DialogHandler mDialogHandler;

    private final FolderManager mFolderManager;

    private final BadgeManager mBadgeManager;

    private final Scene mScene;

    private final Storage mStorage;

    private final PackageHandler mPackageHandler;

    private OpenFolderPresenter.OpenFolderPresenterListener mListener;

    private List<OpenFolderListener> mListeners;

    private final StatisticsManager mStatManager;

    private FolderItemView mFolderItemView;

    private TransferHandler mTransferHandler;

    private int mFolderMode;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Default constructor.
     *
     * @param scene The Scene hosting the folder.
     * @param storage The Storage instance.
     * @param packageHandler The PackageHandler instance.
     * @param badgeManager The BadgeManager instance.
     * @param folderManager The folder manager providing folder data.
     * @param resourceHandler Resource handler object.
     * @param statisticsManager The instance of StatisticsManager.
     * @param dialogHandler The dialog handler
     * @param transferHandler The transfer handler
     */
    public FolderOpener(Scene scene, Storage storage, PackageHandler packageHandler,
            BadgeManager badgeManager, FolderManager folderManager, ResourceHandler resourceHandler,
            StatisticsManager statisticsManager, DialogHandler dialogHandler,
            TransferHandler transferHandler) {
        mScene = scene;
        mStorage = storage;
        mPackageHandler = packageHandler;
        mBadgeManager = badgeManager;
        mFolderManager = folderManager;
        mStatManager = statisticsManager;
        mDialogHandler = dialogHandler;
        mTransferHandler = transferHandler;

        mListeners = new ArrayList<OpenFolderListener>();

        mModel = new OpenFolderModel(mHandler, mStorage, mPackageHandler,
                resourceHandler, mBadgeManager, mFolderManager);
        mPresenter = new OpenFolderPresenter(mScene, mModel, mStatManager, mDialogHandler,
                mTransferHandler);

        mAdapter = new OpenFolderAdapter(mScene, mModel, mPresenter);
        mPresenter.setAdapter(mAdapter);

        mView = new OpenFolderView(mScene);
        mPresenter.setView(mView);

        mListener = new OpenFolderPresenter.OpenFolderPresenterListener() {

            @Override
            public void onClose(boolean isDraggingItem) {
                // The presenter may report a close more than once. This guard makes the teardown
                // run only once per open.
                if (mIsOpen) {
                    // Listeners are told before the view is removed and the model unloaded, so
                    // they still see the folder in its open state.
                    notifyOnClosed(isDraggingItem);
                    mView.removeFromParent();
                    // The uninstall checker is cleared so that the next open in a mode without
                    // MODE_UNINSTALL does not keep it.
                    mAdapter.setUninstallChecker(null);
                    mModel.unload();
                    mFolderItemView = null;
                    mIsOpen = false;
                    mScene.invalidate();
                }
            }

            @Override
            public void onDelete() {
                notifyOnDeletePressed();
            }
        };
        mPresenter.addOpenFolderPresenterListener(mListener);
    }

    /**
     * Open a folder. If a folder is already in open state, calling this method will result in
     * nothing happening.
     *
     * @param item The FolderItemView that has been tapped
     * @param mode The mode which will be used.
     */
    public void open(FolderItemView item, int mode) {
        // A second open while one is already shown is ignored, so the current folder must be
        // closed (through the presenter's onClose callback) before another can open. A null item
        // is ignored as well.
        if (!mIsOpen && item != null) {
            mFolderItemView = item;
            mFolderMode = mode;

            // The model must be loaded before the adapter is initialized, because the adapter
            // takes its item list from the model.
            mModel.load((FolderItem) mFolderItemView.getItem());
            mAdapter.initialize(mModel.getItems());

            Component layer = mScene.findById(R.id.open_folder_layer);
            layer.addChild(mView);

            // The mode is a bit mask, so uninstall can be combined with the other flags. For
            // example, MODE_UNINSTALL | MODE_LOCATE = 5 still takes this branch.
            if ((mode & OpenFolderMode.MODE_UNINSTALL) == OpenFolderMode.MODE_UNINSTALL) {
                AppTrayAdapter.AdapterEnabledChecker uninstallChecker =
                        new AppTrayUninstallStateEnabledChecker(mPackageHandler);
                mAdapter.setUninstallChecker(uninstallChecker);
            }

            mView.setAdapter(mAdapter);
            // The presenter is opened last, after the view has a parent and an adapter. mIsOpen is
            // set only after that.
            mPresenter.open(mFolderItemView, mFolderMode);

            mIsOpen = true;
        }
    }

    /**
     * Open a folder and locate an item in it.
     *
     * @param item The FolderItemView that has been tapped.
     * @param mode The mode which will be used.
     * @param itemToLocate the item to locate.
     */
    public void openAndLocate(FolderItemView item, int mode, Item itemToLocate) {
        open(item, mode);
        // If open() was ignored because a folder was already open or the item was null, this still
        // asks the presenter to locate the item.
        mPresenter.locateItem(itemToLocate);
    }

    /**
     * Close a folder that already is open.
     */
    public void close() {
        if (mIsOpen) {
            // This only asks the presenter to close. The actual teardown and the reset of mIsOpen
            // happen in the onClose callback.
            mPresenter.close();
        }
    }

    /**
     * Add a listener to the folder opener.
     *
     * @param listener The listener that will be added.
     */
    public void addOpenFolderListener(OpenFolderListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * Remove a listener from the folder opener.
     *
     * @param listener The listener that will be removed.
     */
    public void removeOpenFolderListener(OpenFolderListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * This method should always be called if the folder opener will not be used anymore.
     */
    public void onDestroy() {
        if (mIsOpen) {
            close();
        }

        // Listeners are cleared after close(), so they can still get onFolderClosed if close()
        // tears down synchronously.
        mListeners.clear();

        // After this the opener cannot be used again. mPresenter, mView, mAdapter and mModel are
        // null, and open() would throw.
        mPresenter.removeOpenFolderPresenterListener(mListener);
        mPresenter = null;
        mView.close();
        mView = null;
        mAdapter.onDestroy();
        mAdapter = null;
        mModel.onDestroy();
        mModel = null;
    }

    /**
     * Called when the hardware back button has been pressed.
     * This gives the open folder functionality a possibility to consume the event.
     * @return True if event has been consumed, false otherwise.
     */
    public boolean onBackButtonPressed() {
        // The state is captured before close(), because close() may reset mIsOpen through the
        // presenter callback.
        boolean ret = mIsOpen;
        if (mIsOpen) {
            close();
        }
        return ret;
    }

    /**
     * Returns whether a folder is currently open or not.
     * @return True if a folder is open, false otherwise.
     */
    public boolean hasFolderOpen() {
        return mIsOpen;
    }


    private void notifyOnClosed(boolean isDraggingItem) {
        // A copy is iterated, as a listener may remove itself in its callback.
        for (OpenFolderListener listener : new ArrayList<OpenFolderListener>(mListeners)) {
            listener.onFolderClosed(isDraggingItem);
        }
    }

    private void notifyOnDeletePressed() {
        for (OpenFolderListener l : mListeners) {
            l.onFolderDeletePressed();
        }
    }

    /**
     * Get the folder item from the open folder model.
     *
     * @return The folder item, or null if the model has been destroyed.
     */
    public FolderItem getFolderItem() {
        // This returns null once onDestroy has cleared the model.
        return mModel != null ? mModel.getClosedFolderItem() : null;
    }

    /**
     * Reload view content if the view exists.
     */
    public void reloadViewContent() {
        if (mView != null) {
            mView.reloadViewContent();
        }
    }

}
