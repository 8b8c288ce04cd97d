package com.sonyericsson.home.layer.cui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.sonyericsson.home.layer.PaneIndicator;

/**
 * A subclass of PaneIndicator that draws a single bar
 * under the current position.
 */
public class PickerPaneIndicator extends PaneIndicator {
    /**
     * Bar height in pixels, also used to place the bar against the bottom edge.
     */
    private static final int HEIGHT = 5;
    private final int mWidth = 100;

    /**
     * Constructor for PickerPaneIndicator.
     *
     * @param context Context object
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public PickerPaneIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Position comes from the inherited animator, so the bar slides while it animates.
        float pos = positionAnimator.getValue();
        // The bar bitmap is created lazily once and reused on later draws.
        if (selectedBitmap == null) {
            selectedBitmap = Bitmap.createBitmap(mWidth, HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(selectedBitmap);
            c.drawColor(0x80808080);
        }

        int width = getWidth();
        int height = getHeight();
        // Spreads the bar across the free width; with 3 visible positions and pos 1, x is half of
        // (width - 100).
        float x = (width - mWidth) * pos / (visibleCount - 1);
        float y = height - HEIGHT;

        // Mirrored layouts measure x from the right edge instead.
        if (doMirror) {
            x = width - x - mWidth;
        }

        canvas.drawBitmap(selectedBitmap, x, y, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Recomputes the position immediately after a resize, since x depends on the view width.
        setPosition(position, pageCount, true);
    }

    /**
     * Sets the position, treating pageCount + 1 as the number of visible positions.
     *
     * @param position The current position.
     * @param pageCount The page count.
     */
    public void setPosition(float position, float pageCount) {
        // One more position than pages is visible, so the last page lands at the right edge.
        this.visibleCount = pageCount + 1;
        setPosition(position, pageCount, false);
    }
}
