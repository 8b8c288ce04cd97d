package com.velnenor.flix.components;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * A text label. Displays a string of text on the scene.
 */
public class Label extends Component implements Component.TextComponent {
    protected static final Typeface TYPEFACE_SOMA = Typeface.create("SoMa", Typeface.NORMAL);
    protected static final float DEFAULT_TEXT_SIZE_SP = 14;
    protected static final int DEFAULT_TEXT_COLOR = 0xffffffff;

    protected String mText;
    protected float mTopline;
    protected float mAscent;
    protected float mDescent;
    protected RectF mShadowPadding;

    public Label(Scene scene) {
        this(scene, null);
    }

    public Label(Scene scene, String text) {
        super(scene);
        init(text);
    }

    public Label(Scene scene, int resourceId) {
        super(scene);
        Resources res = scene.getContext().getResources();
        init(res.getString(resourceId));
    }

    private void init(String text) {
        // Make sure that the paint object of the label can be safely modified
        // without affecting other components.
        mPaint = new TextPaint(mPaint);

        // Set font and text
        mPaint.setTypeface(TYPEFACE_SOMA);
        setText(text);
        setTextSizeSp(DEFAULT_TEXT_SIZE_SP);
        setTextColor(DEFAULT_TEXT_COLOR);

        // Ensure proper hi-res. scaled text
        setHighQuality(true);
    }

    /**
     * Set the string to display.
     * @param text The string.
     */
    public void setText(String text) {
        // A null text is stored as the empty string, so getText() never returns null after
        // construction and onDraw has nothing to draw.
        if (text == null && !"".equals(mText)) {
            mText = "";
            refreshBounds();
        } else if (text != null && !text.equals(mText)) {
            mText = text;
            refreshBounds();
        }
    }

    /**
     * Set the string to display. The object toString() method will be called to get the string.
     * @param text The string.
     */
    public void setText(Object text) {
        // A null object is passed on as null, which the String overload turns into the empty
        // string.
        setText(text == null ? null : text.toString());
    }

    /**
     * Set the string to display.
     * @param res The resources of the application.
     * @param resourceId The string resource id.
     */
    public void setText(Resources res, int resourceId) {
        setText(res.getString(resourceId));
    }

    /**
     * @return The string that the label is displaying.
     */
    @Override
    public String getText() {
        return mText;
    }

    /**
     * Set the text size in pixels.
     * @param size The size in pixels.
     */
    public void setTextSize(float size) {
        // Skipping an unchanged size avoids a needless remeasure and resize of the component.
        if (size != mPaint.getTextSize()) {
            mPaint.setTextSize(size);
            refreshBounds();
        }
    }

    /**
     * Set the text size in DP.
     * @param size The size in DP.
     */
    public void setTextSizeDp(float size) {
        DisplayMetrics metrics = mScene.getContext().getResources().getDisplayMetrics();
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }

    /**
     * Set the text size in scale-independent pixels (sp).
     * @param size The size in sp.
     */
    public void setTextSizeSp(float size) {
        DisplayMetrics metrics = mScene.getContext().getResources().getDisplayMetrics();
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics));
    }

    /**
     * Set the text size as a dimension resource.
     * @param resourceId The dimension resource id.
     */
    public void setTextSizeDimen(int resourceId) {
        Resources res = mScene.getContext().getResources();
        setTextSize(res.getDimension(resourceId));
    }

    /**
     * @return The current text size in pixels.
     */
    public float getTextSize() {
        return mPaint.getTextSize();
    }

    /**
     * Set the text color.
     * @param argb The color including alpha.
     */
    public void setTextColor(int argb) {
        mPaint.setColor(argb);
    }

    /**
     * @return The color of the text including alpha.
     */
    public int getTextColor() {
        return mPaint.getColor();
    }

    /**
     * Adds a shadow to the text.
     * @param blurRadius The blur radius in pixels.
     * @param dx The X offset in pixels.
     * @param dy The Y offset in pixels.
     * @param alpha The opacity of the shadow, from 0.0 to 1.0.
     */
    public void setTextShadow(float blurRadius, float dx, float dy, float alpha) {
        setTextShadow(blurRadius, dx, dy, alpha, 0);
    }

    /**
     * Adds a colored shadow to the text.
     * @param blurRadius The blur radius in pixels.
     * @param dx The X offset in pixels.
     * @param dy The Y offset in pixels.
     * @param alpha The opacity of the shadow, from 0.0 to 1.0.
     * @param rgb The color of the shadow.
     */
    public void setTextShadow(float blurRadius, float dx, float dy, float alpha, int rgb) {
        // Alpha is scaled to 0..255 and placed in the top byte; the top byte of rgb is masked off.
        // For example, alpha 0.5 gives round(127.5) = 128, so rgb 0x112233 becomes 0x80112233.
        int argb = (Math.round(alpha * 0xff) << 24) | (rgb & 0x00ffffff);
        mPaint.setShadowLayer(blurRadius, dx, dy, argb);

        // Calculate shadow padding
        if (mShadowPadding == null) {
            mShadowPadding = new RectF();
        }
        // Only half the blur radius is reserved on each side, and the offset shifts the padding
        // between sides. For example, blur 8 and dx 3 give left max(4 - 3, 0) = 1 and right 4 + 3
        // = 7.
        float halfBlurRadius = blurRadius * 0.5f;
        mShadowPadding.set(
                halfBlurRadius - dx > 0 ? halfBlurRadius - dx : 0,
                halfBlurRadius - dy > 0 ? halfBlurRadius - dy : 0,
                halfBlurRadius + dx > 0 ? halfBlurRadius + dx : 0,
                halfBlurRadius + dy > 0 ? halfBlurRadius + dy : 0);

        // The shadow padding changes the component size, so the bounds must be recomputed here.
        refreshBounds();
    }

    /**
     * Set the typeface of the text.
     * @param typeface The typeface.
     */
    public void setTextTypeface(Typeface typeface) {
        // Typeface and text width scaling change the text metrics, so the bounds are
        // refreshed here.
        mPaint.setTypeface(typeface);
        refreshBounds();
    }

    /**
     * @return The current typeface.
     */
    public Typeface getTextTypeface() {
        return mPaint.getTypeface();
    }

    /**
     * Scale the width of text characters.
     * @param scalingX The amount to scale the text in the X direction.
     */
    public void setTextWidthScaling(float scalingX) {
        mPaint.setTextScaleX(scalingX);
        refreshBounds();
    }

    /**
     * @return The current text width scaling factor.
     */
    public float getTextWidthScaling() {
        return mPaint.getTextScaleX();
    }

    /**
     * Set an arbitrary mask filter that will be applied when the text is drawn.
     * Use e.g. a {@link android.graphics.BlurMaskFilter} to blur the edges of the text.
     * @param maskFilter The mask filter to apply.
     */
    public void setMaskFilter(MaskFilter maskFilter) {
        mPaint.setMaskFilter(maskFilter);
    }

    /**
     * @return The current mask filter.
     */
    public MaskFilter getMaskFilter() {
        return mPaint.getMaskFilter();
    }

    /**
     * @return The baseline position from the top of the label, in pixels.
     */
    public float getBaselinePixels() {
        return mAscent;
    }

    /**
     * @return The baseline position from the top of the label, as a normalized pivot value.
     */
    public float getBaselinePivot() {
        // The pivot is a fraction of the full height, and that height includes any shadow padding.
        return getBaselinePixels() / getHeight();
    }

    /**
     * @return The centerline from the top of the label, in pixels.
     */
    public float getCenterlinePixels() {
        return (getToplinePixels() + getBaselinePixels()) * 0.5f;
    }

    /**
     * @return The centerline position from the top of the label, as a normalized pivot value.
     */
    public float getCenterlinePivot() {
        return getCenterlinePixels() / getHeight();
    }

    /**
     * @return The topline from the top of the label, in pixels.
     */
    public float getToplinePixels() {
        // -1 marks a stale value; refreshBounds() resets it whenever the text, size or shadow
        // changes.
        if (mTopline == -1) {
            Rect bounds = new Rect();
            // The distance between the tops of accented capitals and plain capitals gives the
            // topline offset below the tallest glyph tops.
            mPaint.getTextBounds("ÅÄỲÝỸĴ", 0, 6, bounds);
            Rect lowerBounds = new Rect();
            mPaint.getTextBounds("AYJ", 0, 3, lowerBounds);
            mTopline = lowerBounds.top - bounds.top;
        }
        return mTopline + (mShadowPadding != null ? mShadowPadding.top : 0);
    }

    /**
     * @return The topline position from the top of the label, as a normalized pivot value.
     */
    public float getToplinePivot() {
        return getToplinePixels() / getHeight();
    }

    protected void refreshBounds() {
        // Mark the topline as stale; it is recomputed on the next call to getToplinePixels().
        mTopline = -1;
        // The ascent from Paint is negative above the baseline, so it is negated to give a
        // positive distance.
        mAscent = -mPaint.ascent();
        mDescent = mPaint.descent();
        float width = mPaint.measureText(mText);

        if (mShadowPadding != null) {
            // Shadow padding grows the box on top and bottom, and across the full width, so the
            // shadow is not clipped.
            mAscent += mShadowPadding.top;
            mDescent += mShadowPadding.bottom;
            width += mShadowPadding.left + mShadowPadding.right;
        }

        // The height spans ascent plus descent, independent of the glyphs actually present.
        setSize(width, mAscent + mDescent);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mText != null && mText.length() > 0) {
            // The text is drawn at y = mAscent so the baseline sits below the top padding; the
            // shadow's left padding is applied as an x offset.
            canvas.drawText(mText, mShadowPadding != null ? mShadowPadding.left : 0, mAscent,
                    mPaint);
        }
    }
}
