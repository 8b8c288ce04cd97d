package com.velnenor.home.cui;

import android.appwidget.AppWidgetProviderInfo;

/*
 * AppWidgetProviderInfo extended with a type and a description of the widget.
 */
public class AdvWidgetProviderInfo extends AppWidgetProviderInfo {
	/**
	 * Extra widget type and description kept alongside the provider info.
	 */
	public String mType;
	public String mDescription;
}
