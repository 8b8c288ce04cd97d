package com.velnenor.home.ui.widget;

import android.appwidget.AppWidgetHostView;

/**
 * An app widget registered with the {@link HomeAppWidgetManager}: its id, its provider and the
 * host view showing it.
 */
public class AppWidget {

    /**
     * Fixed at construction; together with mClassName it names the widget provider.
     */
    private final String mPackageName;

    private final String mClassName;

    /**
     * 0 until setAppWidgetId is called, as an int field starts at 0.
     */
    private int mAppWidgetId;

    /**
     * null until setAppWidgetHostView is called.
     */
    private AppWidgetHostView mAppWidgetHostView;

    /**
     * @param packageName The package of the widget provider.
     * @param className The class of the widget provider.
     */
    public AppWidget(String packageName, String className) {
        mPackageName = packageName;
        mClassName = className;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public int getAppWidgetId() {
        return mAppWidgetId;
    }

    /**
     * Not final, since the id is only known after construction.
     */
    public void setAppWidgetId(int appWidgetId) {
        mAppWidgetId = appWidgetId;
    }

    /**
     * @return The host view, or null if none is created.
     */
    public AppWidgetHostView getAppWidgetHostView() {
        return mAppWidgetHostView;
    }

    public void setAppWidgetHostView(AppWidgetHostView appWidgetHostView) {
        mAppWidgetHostView = appWidgetHostView;
    }
}
