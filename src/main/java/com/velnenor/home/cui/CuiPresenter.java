package com.velnenor.home.cui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.grid.Grid;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.AdvWidgetItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemCreator;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.data.ShortcutItem;
import com.velnenor.home.data.WidgetItem;
import com.velnenor.home.desktop.DesktopModel;
import com.velnenor.home.desktop.search.SearchUtil;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.model.ResourceHandler;
import com.velnenor.home.transfer.DragSource;
import com.velnenor.home.transfer.DropEvent;
import com.velnenor.home.transfer.TransferConstants;
import com.velnenor.home.transfer.TransferHandler;
import com.velnenor.home.transfer.Transferable;

/**
 * Presenter of the customization UI (CUI), the grid that the desktop shows in its CUI layer.
 * It opens the main menu (widgets, apps, wallpapers, themes), the levels below it and goes back
 * up, and does what a pick asks: an app, shortcut or widget is created through the
 * {@link ItemCreator} and added to the desktop at the first free place from the home page, a
 * wallpaper is set or its picker started, a theme is applied. A long press on an app, shortcut
 * or widget drags it to the desktop with {@link TransferConstants#ACTION_REQUEST_CREATE}: the
 * drop target creates the item where it is dropped.
 * <p>
 * The desktop presenter shows and hides it ({@link #show()}, {@link #hide()}) and passes Back on
 * ({@link #backButtonPressed()}).
 */
public class CuiPresenter implements CuiGridItemView.CuiGridItemEventListener,
        HeaderView.CuiHeaderViewEventListener, DragSource, ThemeProvider.WallpaperChangeListener {

    /**
     * Listener of the presenter, told when a drag of a CUI item starts.
     */
    public interface CuiListener {

        /**
         * A long press on an item started its drag; the CUI should give way to the desktop.
         */
        void onDragStarted();
    }

    /**
     * The page view name given to every item added from the CUI.
     */
    private static final String DESKTOP = "desktop";

    /**
     * backButtonPressed goes from LEVEL_WIDGET_GROUP to LEVEL_WIDGETS and from LEVEL_SHORTCUTS to
     * LEVEL_APPS. Every other level goes to LEVEL_MAIN_MENU.
     */
    private static final int LEVEL_MAIN_MENU = 0;
    private static final int LEVEL_WIDGETS = 1;
    private static final int LEVEL_WIDGET_GROUP = 2;
    private static final int LEVEL_APPS = 3;
    private static final int LEVEL_SHORTCUTS = 4;
    private static final int LEVEL_WALLPAPERS = 5;
    private static final int LEVEL_THEMES = 6;

    private final Context mContext;
    private final Scene mScene;
    private final Component mCuiLayer;
    private final DesktopModel mDesktopModel;
    private final Grid mDesktopGrid;
    private final ResourceHandler mResourceHandler;
    private final PackageHandler mPackageHandler;
    private final ItemCreator mItemCreator;
    private final TransferHandler mTransferHandler;
    private final CuiListener mListener;
    private final ThemeProvider mThemeProvider;
    /**
     * This main-looper handler is passed to ItemCreator.create for its results.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept across hide, show and onDestroy, so show reopens the last level.
     */
    private int mLevel = LEVEL_MAIN_MENU;
    private CuiGridModel mModel;
    private CuiGridView mGridView;

    /**
     * @param context The context.
     * @param scene The scene.
     * @param cuiLayer The layer the grid is shown in.
     * @param desktopModel The desktop model that picked items are added to.
     * @param desktopGrid The desktop grid.
     * @param resourceHandler The resource handler.
     * @param packageHandler The package handler.
     * @param itemCreator The creator of picked items.
     * @param transferHandler The handler of drags.
     * @param listener The listener.
     */
    public CuiPresenter(Context context, Scene scene, Component cuiLayer,
            DesktopModel desktopModel, Grid desktopGrid, ResourceHandler resourceHandler,
            PackageHandler packageHandler, ItemCreator itemCreator,
            TransferHandler transferHandler, CuiListener listener) {
        mContext = context;
        mScene = scene;
        mCuiLayer = cuiLayer;
        mDesktopModel = desktopModel;
        mDesktopGrid = desktopGrid;
        mResourceHandler = resourceHandler;
        mPackageHandler = packageHandler;
        mItemCreator = itemCreator;
        mTransferHandler = transferHandler;
        mListener = listener;
        mThemeProvider = new ThemeProvider(context);
    }

    /**
     * Shows the CUI at the level it was hidden at, the main menu the first time.
     */
    public void show() {
        // The first show builds the grid. After onDestroy, show builds it again at the kept level.
        if (mGridView == null) {
            openLevel(mLevel, null);
        }
        mGridView.setVisible(true);
        mScene.invalidate();
    }

    /**
     * Hides the CUI, keeping its level for the next {@link #show()}.
     */
    public void hide() {
        if (mGridView != null) {
            mGridView.setVisible(false);
            mScene.invalidate();
        }
    }

    /**
     * Goes up one level.
     *
     * @return False at the main menu, where Back closes the CUI.
     */
    public boolean backButtonPressed() {
        if (mLevel == LEVEL_MAIN_MENU) {
            return false;
        }
        // A widget group returns to the widget list, not to the main menu.
        if (mLevel == LEVEL_WIDGET_GROUP) {
            openLevel(LEVEL_WIDGETS, null);
        } else if (mLevel == LEVEL_SHORTCUTS) {
            openLevel(LEVEL_APPS, null);
        } else {
            openLevel(LEVEL_MAIN_MENU, null);
        }
        return true;
    }

    /**
     * Frees the grid and its model.
     */
    public void onDestroy() {
        closeLevel();
    }

    @Override
    public void onHeaderClicked() {
        // The header does the same as Back. The false result is dropped, and the main menu has no
        // header anyway.
        backButtonPressed();
    }

    @Override
    public void onClick(CuiGridItemView view) {
        CuiGridItem gridItem = view.getCuiGridItem();
        switch (gridItem.getGridItemType()) {
        case ITEM_MAIN_MENU_WIDGETS:
            openLevel(LEVEL_WIDGETS, null);
            break;
        case ITEM_MAIN_MENU_APPS:
            openLevel(LEVEL_APPS, null);
            break;
        case ITEM_MAIN_MENU_WALLPAPERS:
            openLevel(LEVEL_WALLPAPERS, null);
            break;
        case ITEM_MAIN_MENU_THEMES:
            openLevel(LEVEL_THEMES, null);
            break;
        case ITEM_WIDGETS_GROUP:
            // Only ITEM_WIDGETS_GROUP cells hold a CuiGridWidgetGroupItem, and openLevel needs it
            // for the model and the label.
            openLevel(LEVEL_WIDGET_GROUP, (CuiGridWidgetGroupItem) gridItem.getItem());
            break;
        case ITEM_APPS_MORE_SHORTCUT_GROUP:
            openLevel(LEVEL_SHORTCUTS, null);
            break;
        case ITEM_APP_LEAF:
        case ITEM_SHORTCUT_LEAF:
        case ITEM_WIDGET_LEAF:
            // The spans come from the grid item. addToDesktop counts a span below 1 as 1.
            addToDesktop(createItem(gridItem), gridItem.getSpanX(), gridItem.getSpanY());
            break;
        case ITEM_WALLPAPER_LEAF:
            new WallpaperProvider.SetWallpaperTask(mContext)
                    .execute(((CuiGridWallpaperItem) gridItem).getImagePath());
            break;
        case ITEM_WALLPAPERS_MORE_PICKER:
            WallpaperProvider.startWallpaperPicker((CuiGridWallpaperItem) gridItem, mContext);
            break;
        case ITEM_THEME_LEAF:
            CuiGridThemeItem themeItem = (CuiGridThemeItem) gridItem;
            // The model is told and the theme's wallpaper set only when the skin applies. The cast
            // takes the current model to implement ThemeChangeObserver, since theme cells only
            // appear at LEVEL_THEMES.
            if (mThemeProvider.applySkin(themeItem.getSkin())) {
                ((ThemeChangeObserver) mModel).onThemeChange(themeItem);
                new ThemeProvider.SetWallpaperTask(mContext, this).execute(themeItem.getSkin());
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onLongPress(CuiGridItemView view) {
        CuiGridItem gridItem = view.getCuiGridItem();
        switch (gridItem.getGridItemType()) {
        case ITEM_APP_LEAF:
        case ITEM_SHORTCUT_LEAF:
        case ITEM_WIDGET_LEAF:
            // The drag carries a new item that the drop target creates. A long press on any other
            // cell type does nothing.
            mTransferHandler.startTransfer(this, TransferConstants.ACTION_REQUEST_CREATE,
                    new CuiTransferable(view, createItem(gridItem)));
            mListener.onDragStarted();
            break;
        default:
            break;
        }
    }

    @Override
    public void onTransferCompleted(Transferable transferable, DropEvent dropEvent) {
        // The drop target created the item; the CUI holds nothing of it.
    }

    @Override
    public void onTransferCanceled(Transferable transferable) {
        // Nothing was taken out of the CUI, so nothing goes back.
    }

    @Override
    public void onWallpaperChanged() {
        // The theme's wallpaper shows through the scene; nothing else depends on it.
    }

    /**
     * @return A new desktop item for an app, shortcut or widget cell.
     */
    private static Item createItem(CuiGridItem gridItem) {
        // A new item is built from the cell's object on every pick. The cell's own object is never
        // placed on the desktop.
        Object object = gridItem.getItem();
        if (object instanceof ActivityItem) {
            return new ActivityItem((ActivityItem) object);
        } else if (object instanceof ShortcutItem) {
            return new ShortcutItem((ShortcutItem) object);
        }
        // Any other object must be a CuiGridWidgetLeafItem; another type fails this cast with a
        // ClassCastException.
        CuiGridWidgetLeafItem leafItem = (CuiGridWidgetLeafItem) object;
        String packageName = leafItem.getPackageName();
        String className = leafItem.getClassName();
        if (leafItem.getWidgetType() == CuiGridWidgetLeafItem.WIDGET_TYPE_VANILLA_WIDGET) {
            // WidgetItem takes the class name first and AdvWidgetItem the package name first.
            return new WidgetItem(className, packageName);
        }
        return new AdvWidgetItem(packageName, className, null);
    }

    /**
     * Creates the item and adds it at the first free place from the home page.
     */
    private void addToDesktop(Item item, int spanX, int spanY) {
        // A span below 1 counts as 1. For example, a 0 by 2 item is placed as 1 by 2.
        final int colSpan = Math.max(1, spanX);
        final int rowSpan = Math.max(1, spanY);
        // Checked before creating, so a full desktop shows the toast without starting the creator.
        if (findVacantLocation(colSpan, rowSpan) == null) {
            Toast.makeText(mContext, R.string.home_error_desktop_full_txt, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        mItemCreator.create(item, new ItemCreator.ResultListener() {
            @Override
            public void onResult(Item newItem) {
                // Looked up again, since the desktop may have changed while the item was made.
                ItemLocation location = findVacantLocation(colSpan, rowSpan);
                // With no new item, or no place left, nothing is added and no toast shows.
                if (newItem != null && location != null) {
                    newItem.setLocation(location);
                    newItem.setPageViewName(DESKTOP);
                    mDesktopModel.addItemToDesktop(newItem);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // errorCode is used as a string resource id, and 0 means no message.
                if (errorCode != 0) {
                    Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
                }
            }
        }, mHandler);
    }

    private ItemLocation findVacantLocation(int colSpan, int rowSpan) {
        int[] pages = mDesktopModel.getPages();
        // With no pages no place is found, so addToDesktop reports the desktop as full.
        if (pages == null) {
            return null;
        }
        // The search starts at the home page.
        return SearchUtil.getFirstVacantLocation(colSpan, rowSpan, mDesktopModel.getItems(),
                mDesktopModel.getHomePageId(), pages, mDesktopGrid);
    }

    /**
     * Replaces the grid with a new one showing the given level.
     *
     * @param level The level.
     * @param group The widget group for {@link #LEVEL_WIDGET_GROUP}, else null.
     */
    private void openLevel(int level, CuiGridWidgetGroupItem group) {
        // The old grid and model are freed first, so only one model and its worker exist at a
        // time.
        closeLevel();
        mLevel = level;
        Resources res = mContext.getResources();
        // A title of 0 means no string resource. The widget group level takes its label from the
        // group instead.
        int title = 0;
        int icon = 0;
        String label = null;
        switch (level) {
        case LEVEL_WIDGETS:
            mModel = new CuiGridWidgetFirstLevelModel(mContext);
            title = R.string.home_cui_menu_widgets_txt;
            icon = R.drawable.cust_bar_widgets;
            break;
        case LEVEL_WIDGET_GROUP:
            mModel = new CuiGridWidgetSecondLevelModel(mContext, group);
            // group must not be null at this level.
            label = group.getLabel();
            icon = R.drawable.cust_bar_widgets;
            break;
        case LEVEL_APPS:
            mModel = new CuiGridAppModel(mContext, mResourceHandler, mPackageHandler);
            title = R.string.home_cui_menu_apps_txt;
            icon = R.drawable.cust_bar_apps;
            break;
        case LEVEL_SHORTCUTS:
            mModel = new CuiGridShortcutModel(mContext);
            title = R.string.home_cui_menu_shortcuts_txt;
            icon = R.drawable.cust_bar_apps;
            break;
        case LEVEL_WALLPAPERS:
            mModel = new CuiGridWallpaperModel(mContext);
            title = R.string.home_cui_menu_wallpapers_txt;
            icon = R.drawable.cust_bar_wallpapers;
            break;
        case LEVEL_THEMES:
            mModel = new CuiGridThemeModel(mContext, mThemeProvider);
            title = R.string.home_cui_menu_themes_txt;
            icon = R.drawable.cust_bar_themes;
            break;
        // Any other level, LEVEL_MAIN_MENU included, opens the main menu with no title and no
        // icon.
        default:
            mModel = new CuiGridMainMenuModel(mContext);
            break;
        }
        if (title != 0) {
            label = res.getString(title);
        }

        boolean isMainMenu = level == LEVEL_MAIN_MENU;
        HeaderView header = null;
        // The main menu has no header, so it shows no back arrow.
        if (!isMainMenu) {
            header = new HeaderView(mScene, this, BitmapFactory.decodeResource(res, icon),
                    BitmapFactory.decodeResource(res, R.drawable.cust_bar_back), label);
        }
        // A square layer counts as portrait.
        boolean isPortrait = mCuiLayer.getWidth() <= mCuiLayer.getHeight();
        mGridView = new CuiGridView(mScene, isPortrait, !isMainMenu, true, header);
        // This size becomes the grid's height in portrait and its width in landscape. The other
        // side fills the layer.
        int size = res.getDimensionPixelSize(R.dimen.cui_grid_height_large);
        mCuiLayer.addChild(mGridView);
        if (isPortrait) {
            mGridView.setSize(mCuiLayer.getWidth(), size);
            Layouter.place(mGridView, 0.5f, 1f, mCuiLayer, 0.5f, 1f);
        } else {
            mGridView.setSize(size, mCuiLayer.getHeight());
            Layouter.place(mGridView, 1f, 0.5f, mCuiLayer, 1f, 0.5f);
        }
        mGridView.setAdapter(new CuiGridAdapter(mScene, mModel, this));
        mModel.load();
        mScene.invalidate();
    }

    private void closeLevel() {
        if (mGridView != null) {
            mGridView.onDestroy();
            mCuiLayer.removeChild(mGridView);
            // Both references are cleared, so show and openLevel build new ones.
            mGridView = null;
        }
        if (mModel != null) {
            mModel.onDestroy();
            mModel = null;
        }
    }

    /**
     * A CUI cell dragged to the desktop: the item to create there and the span it takes.
     */
    private static class CuiTransferable implements Transferable {

        /**
         * Holds the view instead of its bitmap: the drag shows the cell's icon component.
         */
        private final CuiGridItemView mView;
        private final Item mItem;

        CuiTransferable(CuiGridItemView view, Item item) {
            mView = view;
            mItem = item;
        }

        @Override
        public Bitmap getBitmap() {
            // No bitmap is given; getComponent supplies the dragged image.
            return null;
        }

        @Override
        public Component getComponent() {
            return mView.mIconView;
        }

        @Override
        public boolean supportsHinting() {
            return true;
        }

        @Override
        public int getColSpan() {
            // A span below 1 counts as 1, as in addToDesktop, so the drop and a click place the
            // same span.
            return Math.max(1, mView.getCuiGridItem().getSpanX());
        }

        @Override
        public int getRowSpan() {
            return Math.max(1, mView.getCuiGridItem().getSpanY());
        }

        @Override
        public Item getItem() {
            return mItem;
        }

        @Override
        public boolean isPersistent() {
            // The item does not exist yet; the drop target creates it.
            return false;
        }

        @Override
        public float getWorldZ() {
            return mView.getWorldZ();
        }
    }
}
