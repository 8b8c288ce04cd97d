/*
 * Turns XML settings for app sharing and STK USIM name display into two booleans and saves them to
 * the application preferences. getDefaultResource and getCustomSettingsResource supply the
 * parsers, supportsGroup and handleSetting accept the two tags, storeData writes the fields
 * through ApplicationPreferenceManager and clearData erases that preference file. Both fields
 * start true, so a tag absent from the XML stores true.
 */
package com.velnenor.home;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.quadania.launcher.R;
import com.velnenor.home.customization.ProductCustomizationBase;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Contains product and upgrade customization for application settings.
 */
public class ApplicationCustomization extends ProductCustomizationBase {

    /**
     * The only tag names supportsGroup accepts; handleSetting must recognise exactly the same
     * strings.
     */
    private static final String[] SUPPORTED_TAGS = {
        "app-share-enabled", "stk-usim-name-display-enabled",
    };

    private ApplicationPreferenceManager mPrefManager;
    private boolean mIsAppShareEnabled = true;
    private boolean mIsStkUSIMNameDisplayEnabled = true;

    /**
     * Construct the application customization
     *
     * @param context A {@link android.content.Context Context} object.
     */
    public ApplicationCustomization(Context context) {
        super(context);

        mPrefManager = new ApplicationPreferenceManager(context);
    }

    /**
     * Get a persistent id representing this customization.
     *
     * @param context A {@link android.content.Context Context} object.
     * @return a persistent id representing this customization
     */
    public static final int getCustomizationId(Context context) {
        // Static so the id can be read without an instance; getCustomizationIdentifier below
        // delegates here with the base class context.
        return context.getResources().getInteger(
                R.integer.application_customization_id);
    }

    @Override
    public boolean isUpgradable() {
        return true;
    }

    @Override
    public int getCustomizationIdentifier() {
        return getCustomizationId(mContext);
    }

    @Override
    public String getName() {
        return "Application customization";
    }

    @Override
    public void clearData() {
        mPrefManager.clear();
    }

    @Override
    public void storeData() {
        // The STK menu title is always stored as null, replacing any title saved earlier under
        // that key.
        mPrefManager.setValues(mIsAppShareEnabled, mIsStkUSIMNameDisplayEnabled, null);
        mPrefManager.store();
    }

    @Override
    protected boolean supportsGroup(String type) {
        return inArray(SUPPORTED_TAGS, type);
    }

    @Override
    protected XmlPullParser getDefaultResource() {
        XmlPullParser xml = null;

        // A missing resource is logged as a warning and null is returned instead of the exception
        // propagating.
        try {
            xml = mContext.getResources().getXml(R.xml.default_settings_global);
         } catch (Resources.NotFoundException nfe) {
             Log.w(getName(), "Failed to find customization xml file", nfe);
        }

        return xml;
    }

    @Override
    protected XmlPullParser getCustomSettingsResource() {
        XmlPullParser xml = null;

        // Same as the default resource: a missing file yields null with a warning.
        try {
            xml = mContext.getResources().getXml(R.xml.custom_settings_global);
         } catch (Resources.NotFoundException nfe) {
             Log.w(getName(), "Failed to find customization xml file", nfe);
        }

        return xml;
    }

    @Override
    protected boolean handleSetting(String tag, String value) {
        boolean handled = true;

        if ("app-share-enabled".equals(tag)) {
            // parseBoolean gives true only for "true" in any letter case; null or any other text
            // sets the flag false.
            mIsAppShareEnabled = Boolean.parseBoolean(value);
        } else if ("stk-usim-name-display-enabled".equals(tag)) {
            mIsStkUSIMNameDisplayEnabled = Boolean.parseBoolean(value);
        } else {
            // Returning false reports the tag as not consumed here.
            handled = false;
        }

        return handled;
    }

    @Override
    protected boolean handleSettingsGroup(String type, String id, HashMap<String, String> attributeMap) {
        // No settings groups are handled; every group is reported unhandled.
        return false;
    }

}
