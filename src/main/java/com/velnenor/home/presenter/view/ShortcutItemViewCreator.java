package com.velnenor.home.presenter.view;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.presenter.resource.ShortcutResource;

/**
 * Creates the {@link ActivityItemView}s of shortcuts from their {@link ShortcutResource}.
 */
public class ShortcutItemViewCreator extends ActivityItemViewCreator {

    private static final String TAG = "ShortcutItemViewCreator";

    /**
     * @param resources the Resources to use for dimension information
     */
    public ShortcutItemViewCreator(Resources resources) {
        super(resources);
    }

    /** {@inheritDoc} */
    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getLabel(ResourceItem data) {
        // Assumes a ShortcutResource; a resource of another type throws ClassCastException.
        return ((ShortcutResource) data).getLabel();
    }

    @Override
    protected Bitmap getBitmap(ResourceItem data) {
        return ((ShortcutResource) data).getBitmap();
    }

    /**
     * Shortcuts carry no badge.
     */
    @Override
    protected String getBadge(ResourceItem data) {
        // Returning null also removes a badge that an update might otherwise keep.
        return null;
    }
}
