package com.velnenor.home.presenter.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;

/**
 * A specialized Image to show on top of Page item views.
 */
public class DeleteBadgeView extends Image {

    /**
     * Instantiates a new DeleteBadgeView
     * @param scene The flix scene
     */
    public DeleteBadgeView(Scene scene) {
        super(scene);
        Resources res = scene.getContext().getResources();
        // The bitmap is decoded again for every badge; nothing is shared between instances.
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.delete_badge, null);
        setBitmap(bitmap);
        setName("DeleteBadge");
    }

    /**
     * Clears the bitmap when removed from the parent.
     */
    @Override
    public void onRemovedFrom(Component parent) {
        super.onRemovedFrom(parent);
        // The bitmap is released on removal, so a badge that has been removed cannot be shown
        // again.
        setBitmap(null);
    }
}
