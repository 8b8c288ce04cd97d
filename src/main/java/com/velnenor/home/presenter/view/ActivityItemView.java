package com.velnenor.home.presenter.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.home.data.Item;
import com.velnenor.home.ui.pageview.PageItemViewListener;

/**
 * An icon and label view of an item that starts an activity when clicked: an application or a
 * shortcut. It can carry a badge on its icon.
 */
public class ActivityItemView extends IconLabelView {

    private static final String TAG = "ActivityItemView";

    private BadgeView mBadgeView;

    /**
     * Instantiates a new ActivityItemView, with label.
     * @param scene The flix scene
     * @param item The item to start
     * @param label The label
     * @param icon The icon
     * @param numberOfLines The number of lines for the label
     * @param listener The listener for this view's events
     */
    public ActivityItemView(Scene scene, Item item, String label, Bitmap icon,
            int numberOfLines, PageItemViewListener listener) {
        super(scene, item, icon, label, numberOfLines, listener);
    }

    /**
     * Instantiates a new ActivityItemView, without label.
     * @param scene The flix scene
     * @param item The item to start
     * @param icon The icon
     * @param listener The listener for this view's events
     */
    public ActivityItemView(Scene scene, Item item, Bitmap icon, PageItemViewListener listener) {
        super(scene, item, icon, listener);
    }

    /**
     * Shows a badge with the text on the icon.
     * @param text The badge text, or null for no badge
     */
    public void setBadge(String text) {
        // A null text removes the badge view rather than hiding it, so an item without a badge
        // holds no badge child.
        if (text == null) {
            if (mBadgeView != null) {
                removeChild(mBadgeView);
                mBadgeView = null;
            }
        } else {
            if (mBadgeView == null) {
                // The badge view is created on the first non-null text and reused for later texts.
                mBadgeView = new BadgeView(getScene());
                addChild(mBadgeView);
            }
            mBadgeView.setBadgeText(text);
            // The badge is placed at once, so a badge set after layout is positioned without
            // waiting for the next onLayout.
            placeBadge();
        }
        getScene().invalidateComponent(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onLayout(int width, int height) {
        super.onLayout(width, height);
        // The badge is placed after the super layout, because it is placed relative to the icon
        // view that layout may have moved.
        placeBadge();
    }

    private void placeBadge() {
        if (mBadgeView != null) {
            Layouter.place(mBadgeView, 1f - DELETE_BADGE_MARGIN, DELETE_BADGE_MARGIN,
                    mIconView, 1.0f, 0.0f, 2);
        }
    }

    /**
     * Starts the activity of the item.
     * @return true if it was started
     */
    @Override
    protected boolean doHandleClick(Context context) {
        Intent intent = getItem().getIntent();
        if (intent == null) {
            return false;
        }
        // Both failures return false instead of throwing: no activity matches the intent, or
        // starting it is not permitted.
        try {
            // A copy gets the flag, so the item's own intent is not changed.
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
            context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Activity not found for " + intent, e);
        } catch (SecurityException e) {
            Log.w(TAG, "Not allowed to start " + intent, e);
        }
        return false;
    }
}
