/*
 * Builds the four fixed main menu cells on the model's worker, decoding each icon and rendering
 * each label there. It then moves them into the shared item list in onFinish and marks the model
 * loaded, so listeners can draw the grid.
 */
package com.velnenor.home.cui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quadania.launcher.R;
import com.velnenor.flix.util.Worker;

import java.util.ArrayList;
import java.util.List;

/**
 * The model of the customization UI's main menu: widgets, apps, wallpapers and themes.
 */
public class CuiGridMainMenuModel extends CuiGridModel {

    /**
     * TYPES, LABELS and ICONS are parallel arrays: index i of each describes one cell. The loop
     * runs over TYPES.length, so the other two must be at least as long, and the array order is
     * the grid order.
     */
    private static final CuiGridItem.CuiGridItemType[] TYPES = {
        CuiGridItem.CuiGridItemType.ITEM_MAIN_MENU_WIDGETS,
        CuiGridItem.CuiGridItemType.ITEM_MAIN_MENU_APPS,
        CuiGridItem.CuiGridItemType.ITEM_MAIN_MENU_WALLPAPERS,
        CuiGridItem.CuiGridItemType.ITEM_MAIN_MENU_THEMES
    };
    private static final int[] LABELS = {
        R.string.home_cui_menu_widgets_txt, R.string.home_cui_menu_apps_txt,
        R.string.home_cui_menu_wallpapers_txt, R.string.home_cui_menu_themes_txt
    };
    private static final int[] ICONS = {
        R.drawable.cust_bar_widgets, R.drawable.cust_bar_apps,
        R.drawable.cust_bar_wallpapers, R.drawable.cust_bar_themes
    };

    private final float mTextSize;

    public CuiGridMainMenuModel(Context context) {
        super(context, CuiGridHandler.getGrid(CuiGridHandler.CuiGridType.GRID_MAIN_MENU, context));
        mTextSize = context.getResources().getDimension(R.dimen.cui_menu_item_text_size);
    }

    @Override
    public void load() {
        mWorker.post(new Worker.Task() {
            // Items are gathered in the task's own list and only moved into mGridItems in
            // onFinish, which keeps changes to that list on the main thread.
            private final List<CuiGridItem> mItems = new ArrayList<CuiGridItem>();

            @Override
            public void onExecute() {
                Resources res = mContext.getResources();
                for (int i = 0; i < TYPES.length; i++) {
                    String label = res.getString(LABELS[i]);
                    Bitmap icon = BitmapFactory.decodeResource(res, ICONS[i]);
                    // A single-line label at most one cell wide, rendered at the menu text size.
                    Bitmap labelBitmap = createBitmapFromLabel(label, mTextSize, 1);
                    // Each cell spans one by one and has no overlay and no backing object, so a
                    // click is handled by its type alone.
                    mItems.add(new CuiGridItem(TYPES[i],
                            new CuiGridLabelAndIconResource(labelBitmap, label, icon, null),
                            null, 1, 1));
                }
            }

            @Override
            public void onFinish() {
                mGridItems.addAll(mItems);
                setLoaded();
            }
        });
    }
}
