package com.velnenor.home.cui;

import com.velnenor.home.runtimeskinning.Skin;

/**
 * A theme cell of the customization UI: the skin it applies, its accent colour and whether it is
 * the current theme.
 */
public class CuiGridThemeItem extends CuiGridItem {

    private final Skin mSkin;
    /**
     * The colour is not final: setColor may change it after construction.
     */
    private int mColor;
    private boolean mSelected;

    /**
     * @param type The item type.
     * @param resource The display data.
     * @param item The object the cell stands for, may be null.
     * @param skin The skin of the theme.
     * @param packageName The package of the skin.
     * @param color The accent colour of the skin.
     */
    public CuiGridThemeItem(CuiGridItemType type, CuiGridResource resource, Object item, Skin skin,
            String packageName, int color) {
        // Theme cells always span 1 by 1.
        super(type, resource, item, 1, 1);
        mSkin = skin;
        mColor = color;
    }

    public Skin getSkin() {
        return mSkin;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
