package com.velnenor.home.cui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;

/**
 * This class contains a view representing the main screen.
 */
public class MainMenuGridItemView extends CuiGridItemView {

    /**
     * Constructs
     * @param scene The scene
     * @param gridItemEventListener The listener that receives clicks, long clicks and
     *            active state changes
     * @param cuiGridItem The grid item shown by this view
     * @param bitmap The icon
     * @param label The label, also used to pick the view id
     * @param labelBitmap The rendered label
     */
    public MainMenuGridItemView(Scene scene,
            CuiGridItemEventListener gridItemEventListener,
            CuiGridItem cuiGridItem, Bitmap bitmap, String label, Bitmap labelBitmap) {
        super(scene, gridItemEventListener, cuiGridItem, bitmap, label, labelBitmap);
        // The id comes from comparing the label against localized menu strings, so it depends on
        // the current language; unmatched or null labels get no id.
        setId(label);
    }

    @Override
    public void onLayout(int width, int height) {
        Layouter.place(mIconView, 0.5f, 0.5f, this, 0.5f, 0.5f);
        // The label hangs directly below the icon, horizontally centered.
        Layouter.place(mLabelView, 0.5f, 0.0f, mIconView, 0.5f, 1.0f, 0);
        // The icon and label are then centered together as a group within the view.
        Layouter.placeDescendants(0.5f, 0.5f, this, 0.5f, 0.5f);
    }

    @Override
    public void onRelease() {
    }

    private void setId(String label) {
        Context context = mScene.getContext();
        Resources resources = context.getResources();
        if (label != null) {
            if (label.equals(resources.getString(R.string.home_cui_menu_widgets_txt))) {
                setId(R.id.cui_widgets);
            } else if (label.equals(resources.getString(R.string.home_cui_menu_apps_txt))) {
                setId(R.id.cui_apps);
            } else if (label.equals(resources.getString(R.string.home_cui_menu_wallpapers_txt))) {
                setId(R.id.cui_wallpapers);
            } else if (label.equals(resources.getString(R.string.home_cui_menu_themes_txt))) {
                setId(R.id.cui_themes);
            }
        }
    }

}
