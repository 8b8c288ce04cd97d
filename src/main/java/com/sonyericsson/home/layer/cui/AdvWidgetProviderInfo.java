/*
 * Subclasses the platform AppWidgetProviderInfo without adding any fields or behavior.
 */
package com.sonyericsson.home.layer.cui;

import android.appwidget.AppWidgetProviderInfo;

public class AdvWidgetProviderInfo extends AppWidgetProviderInfo {
}
