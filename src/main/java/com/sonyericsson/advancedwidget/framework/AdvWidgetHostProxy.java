/*
 * Lets a widget call its host: each method forwards a function name and argument through the
 * inherited call, built on the map the host supplied. AdvWidget creates this proxy while handling
 * "init".
 */
package com.sonyericsson.advancedwidget.framework;

import android.view.View;

import java.util.Map;
import java.util.UUID;

public final class AdvWidgetHostProxy extends Proxy {


    public AdvWidgetHostProxy(Map<String, Object> comm) {
        super(comm, true);
    }

    public final int getFrameworkVersion() {
        // Unboxing throws NullPointerException if the host returns null.
        return (Integer) call("getFrameworkVersion", null);
    }

    public void addFullScreenEffect(View fullScreenEffect) {
        call("addFullScreenEffect", fullScreenEffect);
    }

    public void removeFullScreenEffect(View fullScreenEffect) {
        call("removeFullScreenEffect", fullScreenEffect);
    }

    public void onConfigured(int configResult) {
        call("onConfigured", configResult);
    }

    public void showWidgetPicker(String className, String actionLabel, String[] previewImageUris, String[] settingsPickerPackageNames) {
    	// The four arguments travel as one array, so the host must read them at these indexes.
    	Object[] o = new Object[4];
    	o[0] = className;
    	o[1] = actionLabel;
    	o[2] = previewImageUris;
    	o[3] = settingsPickerPackageNames;
        call("showWidgetPicker", o);
    }

    public void setId(UUID uuid) {
        call("setId", uuid);
    }
}
