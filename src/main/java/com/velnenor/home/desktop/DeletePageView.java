package com.velnenor.home.desktop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleImageButton;

/**
 * The View for a desktop page that is used by a delete page option.
 */
public class DeletePageView extends AccessibleImageButton {

    /**
     * Cached per instance; each new DeletePageView starts with null and decodes the resource
     * again.
     */
    private Bitmap mDeletePageBitmap;

    /**
     * Creates a new instance of delete page component.
     * @param scene The scene.
     */
    public DeletePageView(Scene scene) {
        super(scene);

        Resources res = scene.getContext().getResources();
        // Uses the resources of the scene's context, so the bitmap follows that context's
        // configuration.
        setBitmap(getBitmap(res));
        setId(R.id.delete_page_button);
        setName("DeleteHomePage");
        // Gives accessibility services a spoken description for this image-only button.
        setDescription(res.getString(R.string.home_accessibility_desktop_delete_pane));
    }

    private Bitmap getBitmap(Resources res) {
        if (mDeletePageBitmap == null) {
            mDeletePageBitmap = BitmapFactory.decodeResource(
                    res,
                    R.drawable.delete_pane,
                    null
                    );
        }
        return mDeletePageBitmap;
    }

}
