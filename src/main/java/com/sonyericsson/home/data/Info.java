package com.sonyericsson.home.data;

import android.content.Intent;

/**
 * Base of the things the home screen holds: the package each comes from and the intent that
 * starts it.
 */
public abstract class Info {

    /**
     * @return True if this is a widget; false here.
     */
    public boolean isWidget() {
        // Items default to not being widgets; a widget type overrides this to return true.
        return false;
    }

    /**
     * @return The package the item comes from.
     */
    public abstract String getPackageName();

    /**
     * @return The intent that starts the item, or null if it is not started by an intent.
     */
    public abstract Intent getIntent();
}
