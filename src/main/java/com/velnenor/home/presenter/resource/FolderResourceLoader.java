package com.velnenor.home.presenter.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.quadania.launcher.R;
import com.velnenor.home.bitmap.IconUtilities;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.model.ResourceLoader;
import com.velnenor.home.model.ResourcePreloader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * An implementation of ResourceLoader for loading information about a folder.
 */
public class FolderResourceLoader implements ResourceLoader {

    /**
     * Mapping of resource loaders.
     */
    private ConcurrentMap<Class<?>, ResourceLoader> mLoaders =
            new ConcurrentHashMap<Class<?>, ResourceLoader>();

    /**
     * Singleton instance of the folder manager that handles all folder bitmaps.
     */
    private FolderManager mFolderManager;

    /**
     * The bitmap used for the folder background.
     */
    private Bitmap mFolderBackground;

    /**
     * The background width of the folder.
     */
    private int mBackgroundIconWidth;

    /**
     * The background height of the folder.
     */
    private int mBackgroundIconHeight;

    /**
     * The side padding for a folder miniature.
     */
    private int mMiniaturePaddingSide;

    /**
     * The padding between two folder miniatures.
     */
    private int mMiniaturePaddingBetween;

    /**
     * The width of a folder miniature.
     */
    private int mMiniatureIconWidth;

    /**
     * The height of a folder miniature.
     */
    private int mMiniatureIconHeight;

    /**
     * Constructor.
     *
     * @param context The Context to use when creating/modifying the icons
     * @param folderManager The singleton instance of folder manager listening on updates in the
     *        model for each folder.
     */
    public FolderResourceLoader(Context context, FolderManager folderManager) {
        mFolderManager = folderManager;

        Resources resources = context.getResources();

        BitmapDrawable drawable = (BitmapDrawable) resources.getDrawable(
                R.drawable.home_folder_folder);
        mFolderBackground = drawable.getBitmap();
        mBackgroundIconWidth = mFolderBackground.getWidth();
        mBackgroundIconHeight = mFolderBackground.getHeight();

        mMiniaturePaddingSide =
                resources.getDimensionPixelSize(R.dimen.folder_miniature_padding_side);
        mMiniaturePaddingBetween =
                resources.getDimensionPixelSize(R.dimen.folder_miniature_padding_between);
        // Two miniatures plus side and middle padding fill the background width. Example: 100 px
        // wide, 8 px side, 4 px between gives round((100 - 16 - 4) / 2.0) = 40.
        mMiniatureIconWidth = Math.round((mBackgroundIconWidth - 2 *
                mMiniaturePaddingSide - mMiniaturePaddingBetween) / 2.0f);
        mMiniatureIconHeight = Math.round((mBackgroundIconHeight - 2 *
                mMiniaturePaddingSide - mMiniaturePaddingBetween) / 2.0f);
    }

    @Override
    public ResourceItem getResource(Context context, Item item, ResourcePreloader preLoader) {
        List<Bitmap> miniatureBitmaps = null;
        FolderItem folderItem = (FolderItem) item;

        // Only the items the folder manager picks for miniatures are loaded here, and only they
        // are stored in the resulting resource.
        List<Item> items = mFolderManager.getFolderItemMiniatures(folderItem);
        List<ResourceItem> resourceItems = new ArrayList<ResourceItem>();
        if (items != null && items.size() > 0) {
            for (Item fitem : items) {
                ResourceItem resourceItem = preLoader.getResource(fitem);
                if (resourceItem != null) {
                    resourceItems.add(resourceItem);
                } else {
                    // Throws NullPointerException if no loader was registered for the item's
                    // class, so registerLoader must run first for every type a folder can hold.
                    ResourceLoader loader = mLoaders.get(fitem.getClass());
                    resourceItem = loader.getResource(context, fitem, preLoader);
                    if (resourceItem != null) {
                        resourceItems.add(resourceItem);
                        // The newly loaded child resource is cached in the preloader so later
                        // lookups and releaseResource can find it.
                        preLoader.putResource(fitem, resourceItem, loader);
                    }
                }
            }
            miniatureBitmaps = scaleMiniatures(context, resourceItems);
        }

        // Drawing happens on a copy so the shared background bitmap stays unchanged for default
        // resources and later folders.
        Bitmap background = createFolderBackgroundCopy();
        Bitmap preview = createFolderIcon(background, miniatureBitmaps);

        return new FolderResource(((FolderItem) item).getName(), mFolderBackground,
                miniatureBitmaps, preview, items);
    }

    @Override
    public ResourceItem getDefaultResource(Context context, Item item) {
        // Uses the plain background both as background and preview, with no miniatures or items.
        return new FolderResource(((FolderItem) item).getName(), mFolderBackground,
                null, mFolderBackground, null);
    }

    /**
     * Sets the resource loader for a certain type of item, unless one is already registered.
     *
     * @param itemClass The type of item the loader is able to load resources for.
     * @param loader The loader.
     */
    public void registerLoader(Class<?> itemClass, ResourceLoader loader) {
        // putIfAbsent keeps the first loader registered for a class; later registrations for that
        // class are ignored.
        mLoaders.putIfAbsent(itemClass, loader);
    }

    /**
     * Removes all the registered loaders.
     */
    public void unregisterLoaders() {
        mLoaders.clear();
    }

    @Override
    public int getLoaderId() {
        return R.id.folder_resource_loader;
    }

    @Override
    public boolean releaseResource(boolean forceRelease, Item item, ResourceItem resourceItem,
            ResourcePreloader preLoader) {
        FolderResource folderResource = (FolderResource) resourceItem;
        if (folderResource != null) {
            List<Item> itemList = folderResource.getFolderItems();
            for (Item i : itemList) {
                // Child resources are released without force, so each child loader's own rule
                // decides whether it is really freed.
                preLoader.releaseResource(false, i);
            }
        }
        return true;
    }

    @Override
    public boolean deleteResource(Item item, ResourceItem resourceItem,
            ResourcePreloader preLoader) {
        FolderItem folderItem = (FolderItem) item;
        // Forced here, though children are still released without force by releaseResource.
        releaseResource(true, folderItem, resourceItem, preLoader);

        // Remove cached miniatures for this deleted folder
        mFolderManager.removeCachedFolder(folderItem);
        return true;
    }

    /**
     * Creates a mutable copy of the folder background bitmap.
     *
     * @return the copy of the folder background.
     */
    private synchronized Bitmap createFolderBackgroundCopy() {
        // Synchronized around the shared background bitmap so concurrent loads copy it one at a
        // time.
        return mFolderBackground.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Scale the miniatures.
     *
     * @param context The context.
     * @param miniatureItems The miniature items to scale.
     * @return The list of scaled bitmaps.
     */
    private List<Bitmap> scaleMiniatures(Context context, List<ResourceItem> miniatureItems) {
        Bitmap app;
        List<Bitmap> miniatures = new ArrayList<Bitmap>();
        if (miniatureItems != null) {
            for (ResourceItem resourceItem : miniatureItems) {
                if (resourceItem != null) {
                    app = null;
                    // Only activity and shortcut resources give a bitmap; other resource types are
                    // skipped, so the list may be shorter than the input.
                    if (resourceItem instanceof ActivityResource) {
                        app = ((ActivityResource) resourceItem).getBitmap();
                    } else if (resourceItem instanceof ShortcutResource) {
                        app = ((ShortcutResource) resourceItem).getBitmap();
                    }

                    if (app != null) {
                        Bitmap scaledFolderIconMiniature;
                        scaledFolderIconMiniature = IconUtilities.createIconBitmap(app, context,
                                mMiniatureIconWidth, mMiniatureIconHeight,
                                0);
                        miniatures.add(scaledFolderIconMiniature);
                    }
                }
            }
        }
        return miniatures;
    }

    /**
     * Creates a miniature representation of the folder by drawing the provided icons into the
     * background.
     *
     * @param background The background to use for the icon.
     * @param miniatures The icons to add to the background for preview.
     * @return the created folder bitmap.
     */
    private Bitmap createFolderIcon(Bitmap background, List<Bitmap> miniatures) {

        if (miniatures != null && miniatures.size() > 0) {
            int nbrOfMiniatureIcons = miniatures.size();
            Canvas g = new Canvas(background);

            // Draw apps, with padding between and around.
            for (int i = 0; i < nbrOfMiniatureIcons; i++) {
                Bitmap miniature = miniatures.get(i);
                if (miniature != null) {
                    float x;
                    // Indexes lay out a 2x2 grid: even go left, odd go right, 0 and 1 top row, 2
                    // and more bottom row. A fifth icon (index 4) would overlap index 0's column
                    // on the bottom row.
                    if (i % 2 == 0) {
                        x = mMiniaturePaddingSide;
                    } else {
                        x = mMiniaturePaddingSide + mMiniatureIconWidth +
                                mMiniaturePaddingBetween;
                    }
                    float y;
                    if ((i / 2) == 0) {
                        y = mMiniaturePaddingSide;
                    } else {
                        y = mMiniaturePaddingSide + mMiniatureIconHeight +
                                       mMiniaturePaddingBetween;
                    }

                    g.drawBitmap(miniature, x, y, null);
                }
            }
        }
        return background;
    }
}
