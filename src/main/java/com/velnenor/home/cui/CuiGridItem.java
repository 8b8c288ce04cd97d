package com.velnenor.home.cui;

/**
 * One cell of a customization UI grid: its type, what it displays, the object it stands for
 * (an ActivityItem, a CuiGridWidgetBaseItem, ...) and the span that object takes on the desktop.
 */
public class CuiGridItem {

    /**
     * The kinds of grid items.
     */
    public enum CuiGridItemType {
        /**
         * MAIN_MENU types open a level. WIDGETS_GROUP and APPS_MORE_SHORTCUT_GROUP open the level
         * below. LEAF types create or apply what they stand for. WALLPAPERS_MORE_PICKER starts a
         * picker.
         */
        ITEM_MAIN_MENU_APPS, ITEM_MAIN_MENU_WIDGETS, ITEM_MAIN_MENU_WALLPAPERS,
        ITEM_MAIN_MENU_THEMES, ITEM_APP_LEAF, ITEM_APPS_MORE_SHORTCUT_GROUP, ITEM_SHORTCUT_LEAF,
        ITEM_WIDGET_LEAF, ITEM_WIDGETS_GROUP, ITEM_WALLPAPER_LEAF, ITEM_WALLPAPERS_MORE_PICKER,
        ITEM_THEME_LEAF
    }

    private final CuiGridItemType mType;
    private final CuiGridResource mResource;
    private final Object mItem;
    /**
     * The constructor takes spanY before spanX. CuiPresenter counts a span below 1 as 1 when it
     * places or drags the item.
     */
    private final int mSpanY;
    private final int mSpanX;

    /**
     * @param type The item type.
     * @param resource The display data, may be null.
     * @param item The object the cell stands for, may be null.
     * @param spanY The vertical span on the desktop.
     * @param spanX The horizontal span on the desktop.
     */
    public CuiGridItem(CuiGridItemType type, CuiGridResource resource, Object item, int spanY,
            int spanX) {
        mType = type;
        mResource = resource;
        mItem = item;
        mSpanY = spanY;
        mSpanX = spanX;
    }

    public CuiGridItemType getGridItemType() {
        return mType;
    }

    public CuiGridResource getResource() {
        return mResource;
    }

    public Object getItem() {
        return mItem;
    }

    public int getSpanX() {
        return mSpanX;
    }

    public int getSpanY() {
        return mSpanY;
    }
}
