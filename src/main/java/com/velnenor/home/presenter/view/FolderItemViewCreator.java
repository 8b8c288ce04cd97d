/*
 * Builds and refreshes folder views on pages from FolderResource data. Base-class checks decide
 * per item whether a label is shown and whether the icon gets a mirror effect. Creation returns
 * null when there is no resource. An update with a null view or resource is logged and ignored.
 */
package com.velnenor.home.presenter.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import com.velnenor.flix.components.Scene;
import com.velnenor.home.bitmap.IconUtilities;
import com.velnenor.home.data.Item;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.presenter.resource.FolderResource;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageItemViewListener;

/**
 * Folder item views represent folders in pages.
 */
public class FolderItemViewCreator extends ItemViewCreatorBase {

    private static final String TAG = "FolderItemViewCreator";

    /**
     * Creates a new FolderItemViewCreator
     * 
     * @param resources the Resources to use for dimension information
     */
    public FolderItemViewCreator(Resources resources) {
        super(resources);
    }

    /** {@inheritDoc} */
    @Override
    protected String getTag() {
        return TAG;
    }

    /** {@inheritDoc} */
    @Override
    public PageItemView createPageItemView(Item item, ResourceItem data, Scene scene,
            PageItemViewListener listener) {
        PageItemView pageItemView = null;
        if (data != null) {
            FolderResource resource = (FolderResource) data;
            // Both flags come from the item, so a later update can change the icon style but
            // cannot add a label to a view created without one.
            boolean includeLabel = includedLabel(item);
            boolean mirroredIcon = hasIconMirrorEffect(item);
            Bitmap itemBitmap;
            if (mirroredIcon) {
                // A new mirrored bitmap is built from the resource icon at the stage mirror size
                // on every create and update.
                itemBitmap = IconUtilities.createMirrorBitmap(scene.getContext(), resource
                        .getBitmap(), getStageMirrorSize());
            } else {
                itemBitmap = resource.getBitmap();
            }

            if (includeLabel) {
                // The label's line count depends on which page view holds the item.
                pageItemView = new FolderItemView(scene, item, resource.getLabel(), itemBitmap,
                        getItemViewTextLines(item.getPageViewName()), listener);
            } else {
                pageItemView = new FolderItemView(scene, item, itemBitmap, listener);
            }
        }
        return pageItemView;
    }

    /** {@inheritDoc} */
    @Override
    public void updatePageItemView(PageItemView itemView, Item item, ResourceItem data) {
        if (itemView == null || data == null) {
            Log.e(TAG, "Updating page item view " + itemView + " with resource item " + data
                    + " failed");
            return;
        }
        // Assumes the resource is a FolderResource and the view is a FolderItemView, which are the
        // types this creator builds.
        FolderResource resource = (FolderResource) data;
        FolderItemView folderItemView = (FolderItemView) itemView;

        boolean includeLabel = includedLabel(item);
        boolean mirroredIcon = hasIconMirrorEffect(item);
        Bitmap itemBitmap;
        if (mirroredIcon) {
            itemBitmap = IconUtilities.createMirrorBitmap(itemView.getScene().getContext(), resource
                    .getBitmap(), getStageMirrorSize());
        } else {
            itemBitmap = resource.getBitmap();
        }
        // FolderItemView keeps this bitmap, so its own layout pass does not restore the icon it
        // was created with.
        folderItemView.setIcon(itemBitmap);

        // When labels are off for the item, the existing label is left unchanged.
        if (includeLabel) {
            folderItemView.setLabel(resource.getLabel(), getItemViewTextLines(item
                    .getPageViewName()));
        }
    }
}
