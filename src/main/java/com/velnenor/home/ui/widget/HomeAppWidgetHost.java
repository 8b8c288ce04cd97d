package com.velnenor.home.ui.widget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import com.sonyericsson.home.widget.HomeAppWidgetHostView;

/**
 * The app widget host of the launcher. Its widget views are {@link HomeAppWidgetHostView}s.
 */
public class HomeAppWidgetHost extends AppWidgetHost {

    /**
     * @param context The context.
     * @param hostId The id of the host.
     */
    public HomeAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId,
            AppWidgetProviderInfo appWidget) {
        // Every widget this host shows gets a HomeAppWidgetHostView; appWidgetId and the provider
        // info are not used.
        return new HomeAppWidgetHostView(context);
    }

    /**
     * Forgets all widget views created by this host, so they get no more updates.
     */
    public void removeAllViews() {
        // clearViews is protected in AppWidgetHost; this makes it callable from outside.
        clearViews();
    }
}
