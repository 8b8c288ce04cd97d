package com.velnenor.home.presenter.view;

import android.content.res.Resources;

import com.quadania.launcher.R;
import com.velnenor.home.data.Item;
import com.velnenor.home.ui.pageview.PageItemViewFactory;

/**
 * Base of the creators of icon item views, with what they share: items on the stage show their
 * icon with a mirror image below it (beside it in landscape) and no label, items elsewhere show
 * their label, in as many lines as the resources give their page view.
 */
public abstract class ItemViewCreatorBase implements PageItemViewFactory.ItemViewCreator {

    private static final String STAGE = "stage";

    private static final String APPTRAY = "apptray";

    private int mStageMirrorSize;

    private int mDesktopTextLines;

    private int mAppTrayTextLines;

    private int mStageTextLines;

    /**
     * @param resources The resources to read the configuration from.
     */
    public ItemViewCreatorBase(Resources resources) {
        // The configuration is read here at construction; updateConfiguration reads it again
        // later.
        updateConfiguration(resources);
    }

    /**
     * @return The log tag of the creator.
     */
    protected abstract String getTag();

    /** {@inheritDoc} */
    @Override
    public void updateConfiguration(Resources res) {
        // The mirror fills the stage below (or beside) the icon.
        mStageMirrorSize = res.getDimensionPixelSize(R.dimen.stage_breadth)
                - res.getDimensionPixelSize(R.dimen.icon_image_height);
        mDesktopTextLines = res.getInteger(R.integer.desktop_item_text_lines);
        mAppTrayTextLines = res.getInteger(R.integer.apptray_item_text_lines);
        mStageTextLines = res.getInteger(R.integer.stage_item_text_lines);
    }

    /**
     * @return true if the item view of the item shows a label.
     */
    protected boolean includedLabel(Item item) {
        // A null page view name counts as not the stage, so the item gets a label.
        return !STAGE.equals(item.getPageViewName());
    }

    /**
     * @return true if the icon of the item is shown with a mirror image.
     */
    protected boolean hasIconMirrorEffect(Item item) {
        // This is always the opposite of includedLabel: stage items get a mirror and no label.
        return STAGE.equals(item.getPageViewName());
    }

    /**
     * @return The size of the mirror image of stage icons, in pixels.
     */
    protected int getStageMirrorSize() {
        // For example, a 120 px stage breadth and a 72 px icon height give a 48 px mirror. The
        // value is negative if the icon is taller than the stage.
        return mStageMirrorSize;
    }

    /**
     * @param pageViewName The page view the label is shown in.
     * @return The number of lines of the label; the desktop's for other page views (folders).
     */
    protected int getItemViewTextLines(String pageViewName) {
        // Any other name, including null, gets the desktop line count.
        if (APPTRAY.equals(pageViewName)) {
            return mAppTrayTextLines;
        } else if (STAGE.equals(pageViewName)) {
            return mStageTextLines;
        }
        return mDesktopTextLines;
    }
}
