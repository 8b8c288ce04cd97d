/*
 * Lists the activities that answer ACTION_CREATE_SHORTCUT and sorts them by label with the
 * locale's collator. On the model's worker it turns each into a one-cell shortcut leaf with an
 * icon, a one-line label bitmap and a ShortcutItem built from the activity's package and class
 * name. In onFinish the finished list is moved into the shared items and the model is marked
 * loaded.
 */
package com.velnenor.home.cui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.quadania.launcher.R;
import com.velnenor.flix.util.Worker;
import com.velnenor.home.bitmap.IconUtilities;
import com.velnenor.home.data.ShortcutItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The model of the shortcut grid: the activities that create shortcuts
 * ({@link Intent#ACTION_CREATE_SHORTCUT}), sorted by label. Each item holds a
 * {@link ShortcutItem} whose label is the class name of its activity, as
 * {@link com.velnenor.home.model.ItemCreatorImpl} expects.
 */
public class CuiGridShortcutModel extends CuiGridModel {

    private final PackageManager mPackageManager;
    private final int mIconWidth;
    private final int mIconHeight;
    private final float mTextSize;

    public CuiGridShortcutModel(Context context) {
        super(context, CuiGridHandler.getGrid(CuiGridHandler.CuiGridType.GRID_SHORTCUTS, context));
        mPackageManager = context.getPackageManager();
        Resources res = context.getResources();
        // Pixel sizes that each activity's icon drawable is redrawn to by IconUtilities.
        mIconWidth = res.getDimensionPixelSize(R.dimen.icon_image_width);
        mIconHeight = res.getDimensionPixelSize(R.dimen.icon_image_height);
        mTextSize = res.getDimension(R.dimen.cui_menu_item_text_size);
    }

    @Override
    public void load() {
        mWorker.post(new Worker.Task() {
            private final List<CuiGridItem> mItems = new ArrayList<CuiGridItem>();

            @Override
            public void onExecute() {
                List<ResolveInfo> infos = mPackageManager.queryIntentActivities(
                        new Intent(Intent.ACTION_CREATE_SHORTCUT), 0);
                final Collator collator = Collator.getInstance();
                // Sorting happens before the loop so the grid shows cells in collated label order.
                // The comparator loads both labels on every comparison.
                Collections.sort(infos, new Comparator<ResolveInfo>() {
                    @Override
                    public int compare(ResolveInfo info1, ResolveInfo info2) {
                        return collator.compare(info1.loadLabel(mPackageManager).toString(),
                                info2.loadLabel(mPackageManager).toString());
                    }
                });
                for (ResolveInfo info : infos) {
                    String label = info.loadLabel(mPackageManager).toString();
                    // Stays null when the activity gives no icon drawable, so that cell is built
                    // without an icon bitmap.
                    Bitmap icon = null;
                    Drawable drawable = info.loadIcon(mPackageManager);
                    if (drawable != null) {
                        icon = IconUtilities.createIconBitmap(mContext, mIconWidth, mIconHeight,
                                drawable);
                    }
                    // The third argument is left null. A click or long press copies this
                    // ShortcutItem before the copy is created on the desktop.
                    ShortcutItem shortcutItem = new ShortcutItem(info.activityInfo.packageName,
                            info.activityInfo.name, null);
                    // A one-by-one leaf, so the presenter places it in a single free desktop cell.
                    mItems.add(new CuiGridItem(CuiGridItem.CuiGridItemType.ITEM_SHORTCUT_LEAF,
                            new CuiGridLabelAndIconResource(
                                    createBitmapFromLabel(label, mTextSize, 1), label, icon, null),
                            shortcutItem, 1, 1));
                }
            }

            @Override
            public void onFinish() {
                // Items reach mGridItems only here, and before setLoaded, so listeners told the
                // model is loaded already see the full list.
                mGridItems.addAll(mItems);
                setLoaded();
            }
        });
    }
}
