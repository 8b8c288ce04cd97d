/*
 * Builds and refreshes ActivityItemViews for application items from their resource data.
 * createPageItemView and updatePageItemView both get the icon through getIcon, which takes the
 * resource bitmap and, for stage items, replaces it with a mirrored copy. Whether there is a
 * label, and how many lines it gets, follow the base class rules for the item's page view name.
 * The protected getLabel, getBitmap and getBadge read the resource, so ShortcutItemViewCreator
 * overrides them to read a ShortcutResource instead.
 */
package com.velnenor.home.presenter.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import com.velnenor.flix.components.Scene;
import com.velnenor.home.bitmap.IconUtilities;
import com.velnenor.home.data.Item;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.presenter.resource.ActivityResource;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageItemViewListener;

/**
 * Creates the {@link ActivityItemView}s of applications from their {@link ActivityResource}.
 */
public class ActivityItemViewCreator extends ItemViewCreatorBase {

    private static final String TAG = "ActivityItemViewCreator";

    /**
     * @param resources the Resources to use for dimension information
     */
    public ActivityItemViewCreator(Resources resources) {
        super(resources);
    }

    /** {@inheritDoc} */
    @Override
    protected String getTag() {
        return TAG;
    }

    protected String getLabel(ResourceItem data) {
        // The resource must be an ActivityResource; any other type throws ClassCastException.
        return ((ActivityResource) data).getLabel();
    }

    protected Bitmap getBitmap(ResourceItem data) {
        return ((ActivityResource) data).getBitmap();
    }

    /**
     * @return The badge text of the resource, or null for none.
     */
    protected String getBadge(ResourceItem data) {
        return ((ActivityResource) data).getBadgeLabel();
    }

    /** {@inheritDoc} */
    @Override
    public PageItemView createPageItemView(Item item, ResourceItem data, Scene scene,
            PageItemViewListener listener) {
        // With a null resource no view is built and null is returned.
        ActivityItemView view = null;
        if (data != null) {
            Bitmap icon = getIcon(scene.getContext(), item, data);
            // Stage items get the no-label constructor; every other page view gets a label with
            // its own line count.
            if (includedLabel(item)) {
                view = new ActivityItemView(scene, item, getLabel(data), icon,
                        getItemViewTextLines(item.getPageViewName()), listener);
            } else {
                view = new ActivityItemView(scene, item, icon, listener);
            }
            // A null badge text creates no badge view.
            view.setBadge(getBadge(data));
        }
        return view;
    }

    /** {@inheritDoc} */
    @Override
    public void updatePageItemView(PageItemView itemView, Item item, ResourceItem data) {
        if (itemView == null || data == null) {
            // The view is left as it was.
            Log.e(getTag(), "Updating page item view " + itemView + " with resource item " + data
                    + " failed");
            return;
        }
        ActivityItemView view = (ActivityItemView) itemView;
        view.setIcon(getIcon(view.getScene().getContext(), item, data));
        // Stage views were built without a label, so only labelled views get their text refreshed.
        if (includedLabel(item)) {
            view.setLabel(getLabel(data), getItemViewTextLines(item.getPageViewName()));
        }
        view.setBadge(getBadge(data));
    }

    private Bitmap getIcon(Context context, Item item, ResourceItem data) {
        Bitmap icon = getBitmap(data);
        // Only stage items with a bitmap are mirrored; a null bitmap stays a null icon.
        if (icon != null && hasIconMirrorEffect(item)) {
            icon = IconUtilities.createMirrorBitmap(context, icon, getStageMirrorSize());
        }
        return icon;
    }
}
