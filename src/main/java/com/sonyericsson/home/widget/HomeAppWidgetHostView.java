package com.sonyericsson.home.widget;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.quadania.launcher.R;

/**
 * Extends AppWidgetHostView. Host for widget layouts allowing custom error view.
 */
public class HomeAppWidgetHostView extends AppWidgetHostView {

    private LayoutInflater inflater;

    /**
     * Creates a new HomeAppWidgetHostView.
     * @param context The Context the view is running in, through which it can access the current
     *            theme, resources, etc.
     */
    public HomeAppWidgetHostView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    // Override to transmit focusSearch calls to the parent.
    @Override
    public View focusSearch(View focused, int direction) {
        // Focus search is delegated to the parent when attached, so focus can move out of the
        // widget; detached, the default search is used.
        return getParent() != null ? getParent().focusSearch(focused, direction) : super
                .focusSearch(focused, direction);
    }

    /**
     * Inflated without attaching to this view; the host adds the returned error view itself.
     */
    @Override
    protected View getErrorView() {
        return inflater.inflate(R.layout.widget_error, this, false);
    }
}
