package com.velnenor.home.desktop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleImageButton;

/**
 * View for selecting a page as home page.
 */
public class SelectHomePageView extends AccessibleImageButton {

    private Bitmap mHomePageSelectedBitmap;

    private Bitmap mHomePageUnselectedBitmap;

    private boolean mSelectAsHomePage;

    /**
     * Create instance.
     * @param scene Scene to add to.
     * @param selectAsHomePage Select this as home page.
     */
    public SelectHomePageView(Scene scene, boolean selectAsHomePage) {
        super(scene);
        Context context = scene.getContext();
        // Set before mSelectAsHomePage is stored; getBitmap itself does not read the flag.
        setBitmap(getBitmap(context, selectAsHomePage));
        setId(R.id.select_home_page_button);
        setName("SelectHomePage");
        mSelectAsHomePage = selectAsHomePage;
        setDescription("Select home page");
    }

    @Override
    public void onRemovedFrom(Component oldParent) {
        super.onRemovedFrom(oldParent);
        // Drops the listener and cached bitmaps on removal; getBitmap decodes them again if
        // needed.
        setListener(null);
        mHomePageSelectedBitmap = null;
        mHomePageUnselectedBitmap = null;
    }

    /**
     * Sets the state of this select home page button.
     * @param select Whether this home page is selected.
     */
    public void selectAsHomePage(boolean select) {
        // Unchanged state skips the bitmap swap and any decode.
        if (mSelectAsHomePage != select) {
            mSelectAsHomePage = select;
            setBitmap(getBitmap(getScene().getContext(), select));
        }
    }

    /**
     * Returns the correct bitmap for the state of this select home page button.
     * @param context Context used for resources.
     * @param selectAsHomePage Wheter this is selected as home page.
     * @return The correct bitmap for the state of this home page selection.
     */
    private Bitmap getBitmap(Context context, boolean selectAsHomePage) {
        // Each bitmap is decoded at most once and cached until the view is removed.
        Bitmap b;
        if (selectAsHomePage) {
            if (mHomePageSelectedBitmap == null) {
                mHomePageSelectedBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.set_home_pane_on, null);
            }
            b = mHomePageSelectedBitmap;
        } else {
            if (mHomePageUnselectedBitmap == null) {
                mHomePageUnselectedBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.set_home_pane_off, null);
            }
            b = mHomePageUnselectedBitmap;
        }
        return b;
    }

}
