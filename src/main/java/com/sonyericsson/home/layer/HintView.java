/*
 * An ImageView that either draws its image normally or paints its whole area as a rounded
 * rectangle filled or outlined with a repeating bitmap pattern. The constructor decodes the three
 * pattern bitmaps once. setHintType picks a pattern and sets up the shared Paint. onLayout keeps
 * the rectangle matching the view's size, and onDraw picks which of the two ways to draw.
 */
package com.sonyericsson.home.layer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quadania.launcher.R;

/**
 * ImageView displaying shape-specific hint patterns.
 */
public class HintView extends ImageView {
    private boolean drawImage;
    private final Paint paint = new Paint();
    private Bitmap occupiedBitmap;
    private Bitmap freeBitmap;
    private Bitmap deleteBitmap;
    private final RectF bounds = new RectF();
    /**
     * Pixel sizes read from dimension resources, used for the rectangle's corner radius and the
     * outline width.
     */
    private final int cornerRadius;
    private final float strokeWidth;

    /**
     * @param context Context
     * @param attrs   Attributes
     */
    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        cornerRadius = res.getDimensionPixelSize(R.dimen.hint_corner_radius);
        strokeWidth = res.getDimensionPixelSize(R.dimen.hint_stroke_width);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // All three patterns are decoded as ARGB_8888 so each tile keeps its alpha.
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        occupiedBitmap = BitmapFactory.decodeResource(res, R.drawable.home_hint_occupied, opts);
        freeBitmap = BitmapFactory.decodeResource(res, R.drawable.home_hint_free, opts);
        deleteBitmap = BitmapFactory.decodeResource(res, R.drawable.home_hint_delete, opts);

        setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Sets the occupied pattern up front so the paint already has a shader before the first
        // onDraw.
        setHintType(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawImage) {
            super.onDraw(canvas);
        } else {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stored in local coordinates, so a view laid out from left 10 to right 110 gets a
        // rectangle from 0 to 100 wide.
        bounds.set(0, 0, right - left, bottom - top);
    }

    /**
     * Sets the shape/type of this hint.
     *
     * @param type How to draw: 1 occupied pattern, 3 delete pattern, 4 outlined free
     *             pattern, 5 the image itself, anything else the filled free pattern.
     */
    public void setHintType(int type) {
        // For type 5 the shader and style are not changed, so the paint keeps whatever the last
        // pattern type set.
        drawImage = (5 == type);
        if (!drawImage) {
            final Bitmap map;
            if (type == 1) {
                map = occupiedBitmap;
            } else if (type == 3) {
                map = deleteBitmap;
            } else {
                map = freeBitmap;
            }
            // REPEAT on both axes tiles the pattern across the whole rectangle rather than
            // stretching it.
            BitmapShader shader = new BitmapShader(map, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            if (type == 4) {
                // Type 4 draws only the border of the rectangle, using the stroke width from
                // resources, filled with the free pattern.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
            } else {
                paint.setStyle(Paint.Style.FILL);
            }
            // Filtering is off so the tiled pattern is drawn without smoothing.
            paint.setFilterBitmap(false);
            paint.setShader(shader);
        }
        // Runs for every type, including 5, so the view redraws with the new mode.
        invalidate();
    }
}
