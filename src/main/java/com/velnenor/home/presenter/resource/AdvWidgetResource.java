/*
 * Caches a loaded HomeAdvWidget with its label. AdvWidgetResourceLoader builds one per item, and
 * uses setDefault(true) to flag a placeholder that has a null widget.
 */
package com.velnenor.home.presenter.resource;

import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.ui.widget.HomeAdvWidget;

public class AdvWidgetResource implements ResourceItem {

    /**
     * The loaded widget view.
     */
    private HomeAdvWidget mWidget;

    private String mLabel = "";

    private boolean mIsDefault = false;

    public AdvWidgetResource(HomeAdvWidget widget, String label) {
        setWidget(widget);
        setLabel(label);
    }

    public HomeAdvWidget getWidget() {
        return mWidget;
    }

    void setWidget(HomeAdvWidget widget) {
        mWidget = widget;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    /**
     * A null label is ignored, so mLabel keeps its empty start value or the last label set, and
     * getLabel never returns null.
     */
    void setLabel(String label) {
        if (label != null) {
            mLabel = label;
        }
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    void setDefault(boolean isDefault) {
        mIsDefault = isDefault;
    }
}
