package com.velnenor.home.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;

import com.velnenor.grid.Grid;
import com.velnenor.home.IntentHandler;
import com.velnenor.home.bitmap.IconUtilities;
import com.velnenor.home.data.ShortcutItem;
import com.velnenor.home.desktop.DesktopModel;
import com.velnenor.home.desktop.DesktopPresenter;
import com.velnenor.home.storage.Storage;
import com.velnenor.home.util.ObserverList;
import com.velnenor.home.util.ObserverList.DispatchRunnable;

/**
 * The ShortcutManager handles the listeners for shortcut creations and removals.
 */
public class ShortcutManager {

    private static final String TAG = "ShortcutManager";

    /**
     * The {@link Context}.
     */
    private final Context mContext;

    /**
     * The {@link Storage}.
     */
    private final Storage mStorage;

    /**
     * The {@link ObserverList} with the {@link ShortcutManager.OnShortcutEventListener}.
     */
    private final ObserverList<OnShortcutEventListener> mListeners = new ObserverList<>();

    /**
     * Cleared in onDestroy; launchShortcutIntent only logs an error while this is null.
     */
    private IntentHandler mIntentHandler;

    /**
     * The handler for the main thread.
     */
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * The OnShortcutEventListener interface is implemented by classes wanting to
     * listen for shortcut events.
     */
    public interface OnShortcutEventListener {

        /**
         * Called when a shortcut was added.
         *
         * @param item the shortcut that was added.
         */
        void onShortcutAdded(ShortcutItem item);

        /**
         * Called when a shortcut was removed.
         *
         * @param item the shortcut that was removed.
         */
        void onShortcutRemoved(ShortcutItem item);

    }

    /**
     * The Shortcut callback interface is implemented by classes wanting
     * to listen for shortcut creation.
     */
    public interface OnShortcutCreatedListener {

        /**
         * Called when a shortcut was created.
         */
        void onShortcutCreated(ShortcutItem item);

        /**
         * Called when a shortcut creation failed or was canceled.
         */
        void onShortcutFailed();

    }

    /**
     * Create a ShortcutManager.
     *
     * @param context The context used for writing to storage.
     * @param storage The destination storage where shortcuts should be added.
     */
    public ShortcutManager(Context context, Storage storage) {
        mContext = context;
        mStorage = storage;
    }

    /**
     * Called by the application during shutdown.
     *
     * Discards all reported pending shortcut changes and ignore coming changes.
     */
    public void onDestroy() {
        // Listeners are dropped and queued main-thread callbacks cancelled, so nothing is
        // delivered after shutdown.
        mListeners.unregisterAll();
        mMainThreadHandler.removeCallbacksAndMessages(null);
        mIntentHandler = null;
    }

    /**
     * Attach a notification listener to the model.
     * Changes to storage will be reported to this listener.
     *
     * @param listener The {@link ShortcutManager.OnShortcutEventListener}.
     * @param handler The {@link Handler} used for notifications.
     */
     public void addOnShortcutEventListener(OnShortcutEventListener listener, Handler handler) {
        mListeners.registerObserver(listener, handler);
    }

    /**
     * Detach a notification listener from the model.
     *
     * @param listener The {@link ShortcutManager.OnShortcutEventListener}.
     */
    public void removeOnShortcutEventListener(OnShortcutEventListener listener) {
        mListeners.unregisterObserver(listener);
    }

    /**
     * Handle an install or uninstall shortcut intent.
     * @param intent The intent to handle.
     * @return true if the intent is valid and the shortcut was added or removed successfully.
     */
    public synchronized boolean onReceive(final Intent intent) {
        final String action = (intent != null ? intent.getAction() : null);
        final Bundle extras = (intent != null ? intent.getExtras() : null);
        // A null intent, a missing action or missing extras is rejected without touching storage.
        if (action == null || extras == null) {
            return false;
        }

        boolean shortcutAdded =  false;
        if (ShortcutService.ACTION_INSTALL_SHORTCUT.equals(action)) {
            final ShortcutItem newShortcut = getItemFromIntent(extras);
            final boolean duplicate = getDuplicateFlagFromIntent(extras);
            if (newShortcut != null) {
                shortcutAdded =  addShortCut(newShortcut, duplicate);
            }
        } else if (ShortcutService.ACTION_UNINSTALL_SHORTCUT.equals(action)) {
            final ShortcutItem shortcutToRemove = getItemFromIntent(extras);
            if (shortcutToRemove != null) {
                // For uninstall the returned value reports whether the shortcut was removed.
                shortcutAdded =  removeShortCut(shortcutToRemove);
            }
        }
        return shortcutAdded;
    }

    /**
     * @param intentHandler the intent handler.
     */
    public void setIntentHandler(IntentHandler intentHandler) {
        mIntentHandler = intentHandler;
    }

    /**
     * Launch an intent generated when selecting a shortcut in the add shortcut dialog.
     * @param shortcutIntent the intent.
     * @param listener the listener for the created shortcut.
     * @param handler the handler for the listener.
     */
    public void launchShortcutIntent(Intent shortcutIntent, OnShortcutCreatedListener listener,
                                     Handler handler) {
        // A unique request code ties the activity result back to this callback.
        if (mIntentHandler != null) {
            int requestCode = mIntentHandler.generateUniqueRequestCode();
            ActivityResultHandler callback = new ActivityResultHandler(listener, handler);
            mIntentHandler.addActivityResultListener(requestCode, callback);
            // The activity result is delivered later to ActivityResultHandler, which notifies the
            // listener.
            mIntentHandler.launchActivityForResult(shortcutIntent, requestCode, "");
        } else {
            Log.e(TAG, "Launching shortcut intent failed");
        }
    }

    private boolean addShortCut(ShortcutItem item, boolean duplicate) {
        // A new desktop grid is built from current resources for every added shortcut.
        Grid grid = DesktopPresenter.createDesktopGrid(mContext.getResources());
        boolean shortcutAdded =  DesktopModel.writeShortcutToStorage(item, duplicate, mStorage,
                mContext, grid, mMainThreadHandler);
        // Listeners hear only about shortcuts that were actually written to storage.
        if (shortcutAdded) {
            notifyShortcutAdded(item);
        }
        return shortcutAdded;
    }

    private boolean removeShortCut(ShortcutItem item) {
        boolean shortcutRemoved = DesktopModel.deleteShortcutFromStorage(item, mStorage);
        if (shortcutRemoved) {
            notifyShortcutRemoved(item);
        }
        return shortcutRemoved;
    }

    private ShortcutItem getItemFromIntent(Bundle extras) {
        // Without a shortcut intent there is nothing to launch, so no item is built.
        Intent shortcutIntent = (Intent) extras.getParcelable(Intent.EXTRA_SHORTCUT_INTENT);
        ShortcutItem newShortcut = null;
        if (shortcutIntent != null) {
            Intent.ShortcutIconResource iconResource = getIconResourceFromIntent(extras);
            String iconPackage = (iconResource != null ? iconResource.packageName : null);
            String iconResourceName = (iconResource != null ? iconResource.resourceName : null);
            Bitmap iconBitmap = getIconFromIntent(extras);
            if (iconBitmap != null) {
                // Icons supplied as bitmaps get padded before storing; resource icons are left as
                // a package and name pair.
                iconBitmap = IconUtilities.createPaddedBitmap(iconBitmap, 1);
            }
            String shortcutName = extras.getString(Intent.EXTRA_SHORTCUT_NAME);
            // A missing name becomes an empty string so the item always has a non-null title.
            if (shortcutName == null) {
                shortcutName = "";
            }
            newShortcut = new ShortcutItem(iconPackage, shortcutName, shortcutIntent);
            newShortcut.setShortcutData(iconBitmap, iconPackage, iconResourceName);
        }
        return newShortcut;
    }

    /**
     * Duplicates are allowed unless the sender sets the extra to false.
     */
    private boolean getDuplicateFlagFromIntent(Bundle extras) {
        return extras.getBoolean(ShortcutService.EXTRA_SHORTCUT_DUPLICATE, true);
    }

    private Bitmap getIconFromIntent(Bundle extras) {
        Bitmap iconBitmap = null;
        Parcelable bitmap = extras.getParcelable(Intent.EXTRA_SHORTCUT_ICON);
        // The type check discards extras of the wrong Parcelable type instead of throwing
        // ClassCastException.
        if (bitmap != null && bitmap instanceof Bitmap) {
            iconBitmap = (Bitmap) bitmap;
        }
        return iconBitmap;
    }

    private Intent.ShortcutIconResource getIconResourceFromIntent(Bundle extras) {
        Intent.ShortcutIconResource iconResource = null;
        Parcelable parcel = extras.getParcelable(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        if (parcel != null && parcel instanceof Intent.ShortcutIconResource) {
            iconResource = (Intent.ShortcutIconResource) parcel;
        }
        return iconResource;
    }

    private void notifyShortcutAdded(final ShortcutItem item) {
        DispatchRunnable<OnShortcutEventListener> runnable = new DispatchRunnable<OnShortcutEventListener>() {
            @Override
            public void run(OnShortcutEventListener observer) {
                observer.onShortcutAdded(item);
            }
        };
        mListeners.notifyObservers(runnable);
    }

    /**
     * With a handler the callback runs on the handler's thread; without one it runs on the calling
     * thread.
     */
    private void notifyShortcutFailed(Handler handler, final OnShortcutCreatedListener listener) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onShortcutFailed();
                }
            });
        } else {
            listener.onShortcutFailed();
        }
    }

    private void notifyShortcutCreated(Handler handler, final OnShortcutCreatedListener listener, final ShortcutItem item) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onShortcutCreated(item);
                }
            });
        } else {
            listener.onShortcutCreated(item);
        }
    }

    private void notifyShortcutRemoved(final ShortcutItem item) {
        DispatchRunnable<OnShortcutEventListener> runnable = new DispatchRunnable<OnShortcutEventListener>() {
            @Override
            public void run(OnShortcutEventListener observer) {
                observer.onShortcutRemoved(item);
            }
        };
        mListeners.notifyObservers(runnable);
    }


    private class ActivityResultHandler
            implements com.velnenor.home.ActivityResultHandler.ActivityResultListener {

        private final OnShortcutCreatedListener mListener;
        private final Handler mHandler;

        private ActivityResultHandler(OnShortcutCreatedListener listener, Handler handler) {
            super();
            mListener = listener;
            mHandler = handler;
        }

        /**
         * A failure is reported when the result is not OK, carries no data or extras, or holds no
         * shortcut intent.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    ShortcutItem item = getItemFromIntent(extras);
                    if (item != null) {
                        notifyShortcutCreated(mHandler, mListener, item);
                    } else {
                        notifyShortcutFailed(mHandler, mListener);
                    }
                } else {
                    notifyShortcutFailed(mHandler, mListener);
                }
            } else {
                notifyShortcutFailed(mHandler, mListener);
            }
        }
    }
}
