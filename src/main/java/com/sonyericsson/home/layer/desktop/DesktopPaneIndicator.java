package com.sonyericsson.home.layer.desktop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quadania.launcher.R;
import com.sonyericsson.home.layer.PaneIndicator;

import internal.DesktopPaneIndicatorAnimationListener;

/**
 * A special implementation of PaneIndicator that can draw
 * the home pane with its own bitmaps.
 */
public class DesktopPaneIndicator extends PaneIndicator {
    /**
     * Both animations keep their end state after finishing, so the indicator stays up or down.
     */
    private final Animation upAnimation;
    private final Animation downAnimation;
    private Bitmap deselectedBitmap2;
    private Bitmap selectedBitmap2;
    private boolean expanded;
    private int homePane;

    /**
     * Constructor for DesktopPaneIndicator.
     *
     * @param context Context object
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public DesktopPaneIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        downAnimation = AnimationUtils.loadAnimation(context, R.anim.desktop_pane_indicator_down);
        downAnimation.setFillAfter(true);
        upAnimation = AnimationUtils.loadAnimation(context, R.anim.desktop_pane_indicator_up);
        upAnimation.setFillAfter(true);
        // Only the up animation has a listener; the down animation ends without a callback.
        upAnimation.setAnimationListener(new DesktopPaneIndicatorAnimationListener(this));
    }

    /**
     * Sets the expanded flag of the given indicator without redrawing.
     *
     * @param indicator The indicator to change.
     * @param expanded The new value.
     * @return The new value.
     */
    public static boolean setExpanded(DesktopPaneIndicator indicator, boolean expanded) {
        indicator.expanded = expanded;
        return expanded;
    }

    /**
     * Triggers a redraw so the new home pane gets its own bitmaps.
     */
    public void setHomePane(int homePane) {
        this.homePane = homePane;
        helper.update();
    }

    /**
     * Stops drawing the home pane with its own bitmaps.
     */
    public void collapse() {
        // Updates only on a real change, which avoids redundant redraws.
        if (expanded) {
            expanded = false;
            helper.update();
        }
    }

    /**
     * Draws the home pane with its own bitmaps again.
     *
     * @see #collapse()
     */
    public void expand() {
        if (!expanded) {
            expanded = true;
            helper.update();
        }
    }

    /**
     * Loads the home pane bitmaps once, after the base bitmaps.
     */
    @Override
    protected void loadBitmaps() {
        super.loadBitmaps();
        if (deselectedBitmap2 == null) {
            deselectedBitmap2 = BitmapFactory.decodeResource(
                    getContext().getResources(), R.drawable.home_pane_pagination_deselected);
        }
        if (selectedBitmap2 == null) {
            selectedBitmap2 = BitmapFactory.decodeResource(
                    getContext().getResources(), R.drawable.home_pane_pagination_selected);
        }
    }

    @Override
    protected void drawPage(Canvas canvas, int pane, Bitmap deselected, float position, int width,
                            int height, int widthPerPane) {
        // The home pane uses its own bitmap only while expanded; other panes always use the base
        // bitmap.
        if (pane == homePane && expanded) {
            super.drawPage(canvas, pane, deselectedBitmap2, position, width, height, widthPerPane);
        } else {
            super.drawPage(canvas, pane, deselectedBitmap, position, width, height, widthPerPane);
        }
    }

    /**
     * Same rule as drawPage, applied to both bitmaps during a transition.
     */
    @Override
    protected void drawPageTransition(Canvas canvas, int pane,
            Bitmap deselected, Bitmap selected,
            float transitionLeft, int width, int height,
            float deselectedAlpha) {
        if (pane == homePane && expanded) {
            super.drawPageTransition(canvas, pane,
                    deselectedBitmap2, selectedBitmap2,
                    transitionLeft, width, height, deselectedAlpha);
        } else {
            super.drawPageTransition(canvas, pane,
                    deselectedBitmap, selectedBitmap,
                    transitionLeft, width, height, deselectedAlpha);
        }
    }
}
