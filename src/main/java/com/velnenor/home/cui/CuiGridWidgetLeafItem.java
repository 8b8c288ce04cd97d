package com.velnenor.home.cui;

import android.appwidget.AppWidgetProviderInfo;

/**
 * Representation of a single widget.
 */
public class CuiGridWidgetLeafItem extends CuiGridWidgetBaseItem {

    /**
     * Sits in the middle of the order range, so items with no order set land among the ordered
     * ones.
     */
    public static final int DEFAULT_ORDER = 50;
    public static final int WIDGET_TYPE_VANILLA_WIDGET = 1;
    public static final int WIDGET_TYPE_ADVWIDGET = 2;
    public static final int WIDGET_TYPE_ADVWIDGET_LEGACY = 3;

    /**
     * {@link AppWidgetProviderInfo} containing relevant
     * information about the widget.
     */
    private final AppWidgetProviderInfo mAppWidgetInfo;

    /**
     * The minimum horizontal span this widget requires.
     */
    private int mSpanX;

    /**
     * The minimum vertical span this widget requires.
     */
    private int mSpanY;

    /**
     * The order with which the items are sorted in {@link CuiGridWidgetSecondLevelModel}.
     * It is {@link CuiGridWidgetLeafItem#DEFAULT_ORDER} for the vanilla widgets, whereas
     * for the AdvWidgets, the default order is the same as what is extracted from the
     * widget definition in their .xml file. If for whatever reason there is a problem reading
     * the order, 50 will be the default (= show is in the middle).
     */
    private int mOrder = DEFAULT_ORDER;

    /**
     * The type of the widget that this leaf item stands for.
     */
    private final int mWidgetType;

    /**
     * Creates a new CuiGridWidgetLeafItem.
     *
     * @param theClassName - The class name of widget.
     * @param thePackageName - The package name of the widget.
     * @param widgetInfo - The appWidgetInfo instance that the leaf contains.
     * @param widgetType - Information about what kind of widget (vanilla or advwidget)
     *                     this is.
     */
    public CuiGridWidgetLeafItem(final String theClassName, final String thePackageName,
            final AppWidgetProviderInfo widgetInfo, int widgetType) {
        // Equality and hash come from the base class fields set by this call.
        super(theClassName, thePackageName);
        // Label, icon and package are all read from this info, so it must not be null.
        mAppWidgetInfo = widgetInfo;
        mWidgetType = widgetType;
    }

    /**
     * Sets the minimum allowed horizontal span.
     *
     * @param spanX The horizontal span.
     */
    public void setSpanX(int spanX) {
        // The span is 0 until set; the first level sets it only from getVanillaSpanXY results.
        mSpanX = spanX;
    }

    /**
     * Sets the minimum allowed vertical span.
     *
     * @param spanY The vertical span.
     */
    public void setSpanY(int spanY) {
        mSpanY = spanY;
    }

    /**
     * Gets the minimum allowed horizontal span.
     *
     * @return The horizontal span.
     */
    public int getSpanX() {
        return mSpanX;
    }

    /**
     * Gets the minimum allowed vertical span.
     *
     * @return The vertical span.
     */
    public int getSpanY() {
        return mSpanY;
    }

    /**
     * Gets the type of the widget.
     * @return Type can be WIDGET_TYPE_VANILLA_WIDGET(1), WIDGET_TYPE_ADVWIDGET(2) or
     * WIDGET_TYPE_ADVWIDGET_LEGACY(3).
     */
    public int getWidgetType() {
        return mWidgetType;
    }

    @Override
    public String getLabel() {
        // May be null; both models skip leaf items whose label is null.
        return mAppWidgetInfo.label;
    }

    @Override
    public String getIconPackageName() {
        return mAppWidgetInfo.provider.getPackageName();
    }

    @Override
    public int getIconResourceId() {
        // The preview image is used when one is declared (non-zero id); otherwise the provider
        // icon is used.
        return (mAppWidgetInfo.previewImage != 0) ? mAppWidgetInfo.previewImage : mAppWidgetInfo.icon;
    }

    /**
     * Sets the order of the widget item.
     * @param order The order of the widget.
     */
    public void setOrder(int order) {
        mOrder = order;
    }

    /**
     * Gets the order of the widget item.
     * @return The order of the widget.
     */
    public int getOrder() {
        return mOrder;
    }

    @Override
    public boolean equals(Object item) {
        // Overridden only to defer to the base class; the span, order and type fields do not
        // affect equality.
        return super.equals(item);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
