/*
 * Paints its whole area with one stored colour, shown only while that colour has any opacity;
 * setColor both stores the colour and switches the view between visible and gone.
 */
package com.sonyericsson.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

public class BackgroundFadeSrcXferView extends View {
    private int color;

    public BackgroundFadeSrcXferView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onDraw(Canvas canvas) {
        // SRC mode replaces the canvas pixels outright, alpha included, so a translucent colour is
        // drawn as is rather than blended over what lies beneath.
        canvas.drawColor(this.color, PorterDuff.Mode.SRC);
    }

    public void setColor(int aColor) {
        // An alpha of 0 hides the view with GONE and leaves the stored colour unchanged; any other
        // alpha shows the view and stores the new colour.
        if (Color.alpha(aColor) > 0) {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            this.color = aColor;
            return;
        }
        setVisibility(View.GONE);
    }
}
