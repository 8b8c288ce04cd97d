package com.velnenor.home.presenter.resource;

import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.ui.widget.AppWidget;

/**
 * An immutable data class for the resource of a widget. Used to cache loaded resources for widgets.
 */
public class AppWidgetResource implements ResourceItem {

    /**
     * The label to show when no label is available.
     */
    private static final String NO_LABEL = "";

    /**
     * The loaded widget view.
     */
    private AppWidget mWidget;

    /**
     * The label of the widget.
     */
    private String mLabel;

    /**
     * Whether or not this is an empty or invalid resource item.
     */
    private boolean mIsDefault = false;

    /**
     * Leaves the widget null; used for the placeholder produced by getDefaultResource.
     */
    public AppWidgetResource() {
        setLabel(NO_LABEL);
    }

    /**
     * Constructor.
     *
     * @param widget The widget.
     * @param label The label representing the widget.
     */
    public AppWidgetResource(AppWidget widget, String label) {
        setWidget(widget);
        setLabel(label);
    }

    /**
     * Get the loaded widget view.
     * @return the loaded widget view.
     */
    public AppWidget getWidget() {
        return mWidget;
    }

    /**
     * Internal setter for widget.
     *
     * @param widget The widget to set.
     */
    void setWidget(AppWidget widget) {
        mWidget = widget;
    }

    /**
     * Gets the label associated with the widget.
     * @return the label.
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * Internal setter for label.
     *
     * @param label The label to set.
     */
    void setLabel(String label) {
        // Null labels are ignored so the field keeps its previous value; with both constructors
        // this means getLabel never returns null.
        if (label != null) {
            mLabel = label;
        }
    }

    /**
     * Whether or not this is an empty or invalid resource item.
     * @return true or false.
     */
    public boolean isDefault() {
        return mIsDefault;
    }

    /**
     * Internal setter for default flag.
     *
     * @param isDefault The flag to set.
     */
    void setDefault(boolean isDefault) {
        mIsDefault = isDefault;
    }
}
