/*
 * Turns a source Item into a new item and reports it through a ResultListener. Activity items are
 * copied at once. Shortcuts go through ShortcutManager with a create-shortcut intent. Advanced
 * widgets are loaded and app widgets registered through the managers from
 * HomeWidgetManagerFactory. Folders are built, extended or copied through FolderManager on a new
 * background thread for each call. Results are never returned directly: notifyListener and
 * notifyFailure post them to the caller's Handler. A true return only means the request was
 * started, and false means nothing was started and no callback will come.
 */
package com.velnenor.home.model;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;

import com.quadania.launcher.R;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.AdvWidgetItem;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemCreator;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.data.ShortcutItem;
import com.velnenor.home.data.WidgetItem;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.shortcut.ShortcutManager;
import com.velnenor.home.ui.widget.HomeAdvWidget;
import com.velnenor.home.ui.widget.HomeAdvWidgetManager;
import com.velnenor.home.ui.widget.HomeAppWidgetManager;
import com.velnenor.home.ui.widget.HomeWidgetManagerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implementation of ItemCreator interface.
 * Creates ActivityItems, ShortcutItems, WidgetItems, AdvWidgetItems and FolderItems.
 */
public class ItemCreatorImpl implements ItemCreator {
    /**
     * Used when the default-folder-name string array has no entries.
     */
    private static final String FALLBACK_DEFAULT_FOLDER_NAME = "Folder";

    /**
     * Name given to every folder built by create(List); it is set once in the constructor.
     */
    private String mDefaultFolderLabel;
    /**
     * Handed to ShortcutManager and the widget managers for their own callbacks. It is separate
     * from the per-call handler that receives results.
     */
    private final Handler mMainThreadHandler;
    private final ShortcutManager mShortcutManager;
    private final FolderManager mFolderManager;

    /**
    * Constructor.
    *
    * @param resources The resources
    * @param mainThreadHandler The main thread handler
    * @param shortcutManager The shortcut manager
    * @param folderManager The folder manager
    */
    public ItemCreatorImpl(Resources resources, Handler mainThreadHandler,
            ShortcutManager shortcutManager, FolderManager folderManager) {
        mMainThreadHandler = mainThreadHandler;
        mShortcutManager = shortcutManager;
        mFolderManager = folderManager;

        String[] folderNames = resources.getStringArray(R.array.home_folder_name_default_txt);
        // Only the first array entry is used. An empty array falls back to the constant, so the
        // label is never taken from a missing index.
        mDefaultFolderLabel = folderNames.length > 0 ? folderNames[0] : FALLBACK_DEFAULT_FOLDER_NAME;
    }

    @Override
    public boolean create(final Item item, final ResultListener listener, final Handler handler) {
        // All three arguments are required because every branch later posts to handler and calls
        // listener. A null throws instead of returning false.
        if (item == null || listener == null || handler == null) {
            throw new NullPointerException("Can't create item");
        } else if (item instanceof ActivityItem) {
            // The copy is still posted rather than delivered inline, so the listener runs after
            // create returns, on the handler's thread.
            ActivityItem storeItem = new ActivityItem((ActivityItem) item);
            notifyListener(handler, listener, storeItem);
        } else if (item instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem)item;
            Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
            // The component's package comes from getPackageName and its class from getLabel.
            // launchShortcutIntent then answers through the listener below.
            shortcutIntent.setClassName(shortcutItem.getPackageName(), shortcutItem.getLabel());
            mShortcutManager.launchShortcutIntent(
                    shortcutIntent, new ShortcutManager.OnShortcutCreatedListener() {
                @Override
                public void onShortcutCreated(ShortcutItem newItem) {
                    // A null shortcut counts as a failure. The error id 0 means no message is
                    // shown.
                    if (newItem != null) {
                        notifyListener(handler, listener, newItem);
                    } else {
                        notifyFailure(handler, listener, 0);
                    }
                }

                @Override
                public void onShortcutFailed() {
                    notifyFailure(handler, listener, 0);
                }
            }, mMainThreadHandler);
        } else if (item instanceof AdvWidgetItem) {
            final AdvWidgetItem advWidgetItem = (AdvWidgetItem) item;
            final HomeAdvWidgetManager advWidgetManager =
                    HomeWidgetManagerFactory.getHomeAdvWidgetManagerInstance();
            // When no advanced-widget manager is available, create returns false and the listener
            // is never called.
            if (advWidgetManager == null) {
                return false;
            }
            // A fresh random UUID is passed for each load, so two loads of the same widget class
            // get different identifiers.
            advWidgetManager.loadWidgetAsync(advWidgetItem.getPackageName(),
                    advWidgetItem.getClassName(), UUID.randomUUID(),
                    new HomeAdvWidgetManager.OnLoadListener() {
                @Override
                public void onAdvWidgetLoaded(HomeAdvWidget advWidget) {
                    // Package, class and id come from the loaded widget, and the customization
                    // from the original item. Location, page view name and install time are then
                    // carried over from the source.
                    AdvWidgetItem newItem = new AdvWidgetItem(advWidget.getPackageName(),
                            advWidget.getClassName(), advWidget.getId(),
                            ((AdvWidgetItem) item).getCustomization());
                    newItem.setLocation(ItemLocation.copy(item.getLocation()));
                    newItem.setPageViewName(item.getPageViewName());
                    newItem.setInstallTime(item.getInstallTime());
                    notifyListener(handler, listener, newItem);
                }

                @Override
                public void onAdvWidgetLoadingFailed() {
                    notifyFailure(handler, listener, 0);
                }
            }, mMainThreadHandler);
        } else if (item instanceof WidgetItem) {
            final HomeAppWidgetManager appWidgetManager =
                    HomeWidgetManagerFactory.getHomeAppWidgetManagerInstance();
            // As with advanced widgets, a missing manager gives false with no callback.
            if (appWidgetManager == null) {
                return false;
            }
            final WidgetItem widgetItem = (WidgetItem)item;
            final String packageName = widgetItem.getPackageName();
            final String className = widgetItem.getClassName();
            appWidgetManager.registerAppWidgetAsync(packageName, className,
                    new HomeAppWidgetManager.AppWidgetRegisteredCallback() {
                @Override
                public void onAppWidgetRegistered(ComponentName cmp, int id) {
                    // The id assigned at registration becomes the new item's id. Note the
                    // constructor order: id, class name, package name.
                    WidgetItem newItem = new WidgetItem(id, className, packageName);
                    newItem.setLocation(ItemLocation.copy(item.getLocation()));
                    newItem.setPageViewName(item.getPageViewName());
                    newItem.setInstallTime(item.getInstallTime());
                    notifyListener(handler, listener, newItem);
                }

                @Override
                public void onAppWidgetRegistrationFailed(boolean userInterrupted) {
                    // Registration failures show the loading-error string unless the user
                    // cancelled, in which case 0 suppresses the message.
                    int resourceId = R.string.home_error_loading_widget;
                    if (userInterrupted) {
                        // Load of widget was canceled by user. Don't show error message
                        resourceId = 0;
                    }
                    notifyFailure(handler, listener, resourceId);
                }
            }, mMainThreadHandler);
        } else {
            return false;
        }

        // Reaching here means a request was started; its outcome arrives later through the
        // listener.
        return true;
    }

    @Override
    public boolean create(final List<Item> items, final ResultListener listener,
            final Handler handler) {
        // All work runs on a new thread, and the method returns true before the folder exists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FolderItem folderItem = new FolderItem(mDefaultFolderLabel,
                        UUID.randomUUID().toString());
                List<Item> newFolderItems = new ArrayList<Item>();

                int index = 0;
                // The folder starts at ItemLocation(0, 0) with no page view name. The caller
                // receives it through the listener and can place it.
                folderItem.setLocation(new ItemLocation(0, 0));
                folderItem.setPageViewName(null);
                Item newItem;
                // Only shortcuts and activities are copied; other items are skipped without taking
                // an index, so children get consecutive positions. For example, [activity, widget,
                // shortcut] puts the activity at index 0 and the shortcut at index 1 in the second
                // ItemLocation argument.
                for (Item oldItem : items) {
                    newItem = null;
                    if (oldItem instanceof ShortcutItem) {
                        newItem = new ShortcutItem((ShortcutItem) oldItem);
                    } else if (oldItem instanceof ActivityItem) {
                        newItem = new ActivityItem((ActivityItem) oldItem);
                    }

                    if (newItem != null) {
                        // Each child is tagged with the "folder" page view name.
                        newItem.setPageViewName("folder");
                        newItem.setLocation(new ItemLocation(0, index));
                        newFolderItems.add(newItem);
                        index++;
                    }
                }
                // The folder and its children are inserted before the listener is posted, so the
                // reported folder is already known to FolderManager.
                mFolderManager.insertFolder(folderItem, newFolderItems);
                notifyListener(handler, listener, folderItem);
            }
        }).start();
        return true;
    }

    @Override
    public boolean add(final Item item, final Item addedItem, final ResultListener listener,
            final Handler handler) {
        // Only an activity or shortcut can go into a folder; any other pair returns false with no
        // callback.
        if (item instanceof FolderItem &&
                (addedItem instanceof ActivityItem || addedItem instanceof ShortcutItem)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FolderItem folderItem = (FolderItem) item;
                    Item itemToBeAdded = null;

                    if (addedItem instanceof ActivityItem) {
                        itemToBeAdded = new ActivityItem((ActivityItem)addedItem);
                    } else {
                        itemToBeAdded = new ShortcutItem((ShortcutItem)addedItem);
                    }
                    if (itemToBeAdded != null) {
                        // A copy is added, not the caller's instance.
                        mFolderManager.addItem(folderItem, itemToBeAdded);
                    }

                    // The listener receives the folder itself, not the added child.
                    notifyListener(handler, listener, item);
                }
            }).start();
            return true;
        }
        return false;
    }

    @Override
    public boolean copy(final Item item, final ResultListener listener, final Handler handler) {
        // An activity is copied and posted right away, while shortcut and folder copies run on
        // their own threads.
        if (item instanceof ActivityItem) {
            ActivityItem newItem = new ActivityItem((ActivityItem)item);
            notifyListener(handler, listener, newItem);
        } else if (item instanceof ShortcutItem) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ShortcutItem newItem = new ShortcutItem((ShortcutItem)item);
                    notifyListener(handler, listener, newItem);
                }
            }).start();
        } else if (item instanceof FolderItem) {
            final FolderItem folderItem = (FolderItem)item;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Item> newFolderItems = new ArrayList<Item>();
                    // The children are read from FolderManager on the background thread. Only
                    // shortcuts and activities among them are copied, and anything else is dropped
                    // from the new folder.
                    List<Item> oldFolderItems = mFolderManager.getFolderItems(folderItem);

                    Item newItem;
                    for (Item oldItem : oldFolderItems) {
                        if (oldItem instanceof ShortcutItem) {
                            newItem = new ShortcutItem((ShortcutItem)oldItem);
                            newFolderItems.add(newItem);
                        } else if (oldItem instanceof ActivityItem) {
                            newItem = new ActivityItem((ActivityItem)oldItem);
                            newFolderItems.add(newItem);
                        }
                    }
                    // The new folder and its copied children are inserted before the listener is
                    // posted.
                    FolderItem newFolderItem = new FolderItem(folderItem);
                    mFolderManager.insertFolder(newFolderItem, newFolderItems);
                    notifyListener(handler, listener, newFolderItem);
                }
            }).start();
        } else {
            // Widgets and other item types cannot be copied here; false means no callback will
            // follow.
            return false;
        }

        return true;
    }

    /**
     * Invoke the result listener which can be used by clients to get the
     * created item.
     *
     * @param handler The handler to use for the callback
     * @param listener The result listener
     * @param newItem The new item
     */
    private void notifyListener(Handler handler, ResultListener listener, final Item newItem) {
        // Posting lets callers on background threads, such as the folder threads, still deliver
        // the result on the handler's looper thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(newItem);
            }
        });
    }

    /**
     * Invoke the result listener's onFailure method.
     *
     * @param handler The handler to use for the callback
     * @param listener The result listener
     * @param errorResourceId The resource id for which message to show, or
     *            0 for no message
     */
    private void notifyFailure(Handler handler, ResultListener listener,
            final int errorResourceId) {
        // Runs the failure callback on the handler's thread in the same way. An id of 0 tells the
        // listener not to show a message.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(errorResourceId);
            }
        });
    }
}
