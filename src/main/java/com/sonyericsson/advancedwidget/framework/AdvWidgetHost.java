package com.sonyericsson.advancedwidget.framework;

import android.view.View;

import java.util.UUID;

/**
 * The host side of an advanced widget. It is handed to the widget on init, and the widget calls
 * it through an {@link AdvWidgetHostProxy}.
 */
public abstract class AdvWidgetHost extends Stub {

    /**
     * Null until the widget sends SET_ID.
     */
    private UUID mId;

    /**
     * @return The id of the widget this host serves, set by the widget on init.
     */
    public UUID getId() {
        return mId;
    }

    /**
     * Final, so every host reports the framework version it was built with.
     */
    public final int getFrameworkVersion() {
        return Constants.VERSION;
    }

    public abstract void addFullScreenEffect(View fullScreenEffect);

    public abstract void removeFullScreenEffect(View fullScreenEffect);

    /**
     * The widget finished the configuration that its configure call left pending.
     *
     * @param configResult One of the AdvWidget.CONFIG_ values.
     */
    public abstract void onConfigured(int configResult);

    public abstract void showWidgetPicker(String className, String actionLabel,
            String[] previewImageUris, String[] settingsPickerPackageNames);

    @Override
    protected Object call(String function, Object param) {
        Object ret = null;
        if (Constants.SET_ID.equals(function)) {
            // A parameter of the wrong type throws ClassCastException here.
            mId = (UUID) param;
        } else if (Constants.GET_FRAMEWORK_VERSION.equals(function)) {
            ret = getFrameworkVersion();
        } else if (Constants.ADD_FULL_SCREEN_EFFECT.equals(function)) {
            addFullScreenEffect((View) param);
        } else if (Constants.REMOVE_FULL_SCREEN_EFFECT.equals(function)) {
            removeFullScreenEffect((View) param);
        } else if (Constants.ON_CONFIGURED.equals(function)) {
            // Unboxing, so a null result throws NullPointerException.
            onConfigured((Integer) param);
        } else if (Constants.ON_SHOW_WIDGET_PICKER.equals(function)) {
            // A call carries one parameter, so the picker gets an array of four in this order:
            // class name, action label, preview image URIs, settings picker package names.
            Object[] params = (Object[]) param;
            showWidgetPicker((String) params[0], (String) params[1], (String[]) params[2],
                    (String[]) params[3]);
        }
        // Unknown function names are ignored. Only the version call returns a value; all others
        // return null.
        return ret;
    }
}
