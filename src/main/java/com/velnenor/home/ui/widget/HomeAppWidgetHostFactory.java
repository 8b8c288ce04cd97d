package com.velnenor.home.ui.widget;

import android.content.Context;

/**
 * Factory class for creating app widget hosts.
 */
public class HomeAppWidgetHostFactory {
    private static HomeAppWidgetHost sInjectedTestAppWidgetHost = null;

    private HomeAppWidgetHostFactory() {
    }

    /**
     * @param context The context to use.
     * @param hostId The host id to use.
     * @return the app widget host instance.
     */
    public synchronized static HomeAppWidgetHost createInstance(Context context, int hostId) {
        // While a test host is injected it is returned for every context and host id.
        if (sInjectedTestAppWidgetHost != null) {
            return sInjectedTestAppWidgetHost;
        } else {
            return new HomeAppWidgetHost(context, hostId);
        }
    }
}
