package com.velnenor.home.customization;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Abstract base class for product customization. Implementing classes
 * need to implement getDefaultResource() and getCustomSettingsResource()
 * to apply customizations.
 */
public abstract class ProductCustomizationBase implements Customization {

    protected Context mContext;
    protected int mVersion; /* The settings version */
    protected ArrayStack<String> mGroupTypes;
    protected ArrayStack<SettingsGroup> mGroups;

    /**
     * Container for holding settings tag groups.
     */
    private static class SettingsGroup {
        public String type;
        public String id;
        public HashMap<String, String> settings = new HashMap<String, String>();
        public SettingsGroup(String type, String id) {
            this.type = type;
            this.id = id;
        }
        public void putSetting(String key, String value) {
            this.settings.put(key, value);
        }
    }

    /**
     * A stack data structure.
     * @param <E> Object the stack holds.
     */
    private static class ArrayStack<E> extends ArrayList<E> {
        private static final long serialVersionUID = -1520397202726512715L;

        public void push(E obj) {
            this.add(obj);
        }

        public E pop() {
            // Popping or peeking an empty stack returns null instead of throwing, and the XML
            // parser uses that null to detect unbalanced tags.
            return this.isEmpty() ? null : this.remove(this.size() - 1);
        }

        public E getTop() {
            return this.isEmpty() ? null : this.get(this.size() - 1);
        }
    }

    /**
     * Constructor.
     *
     * @param context the application context
     */
    public ProductCustomizationBase(Context context) {
        mContext = context;
        mGroupTypes = new ArrayStack<String>();
        mGroups = new ArrayStack<SettingsGroup>();
    }

    @Override
    public boolean isUpgradable() {
        return false;
    }

    @Override
    public void preCustomization() {
    }

    @Override
    public final boolean applyCustomization() {
        // Both resources are always applied, even when the first fails, so the custom settings can
        // override the defaults.
        boolean success = applyCustomization(getDefaultResource());
        boolean secondSuccess = applyCustomization(getCustomSettingsResource());
        return success && secondSuccess;
    }

    @Override
    public void postCustomization() {
    }

    @Override
    public void finalizeCustomization() {
    }

    /**
     * Get the resource with settings to apply. If return null, default
     * customization is skipped.
     *
     * @return xml parser with settings to apply
     */
    protected abstract XmlPullParser getDefaultResource();

    /**
     * Get the resource with custom settings, applied after the default resource.
     * If return null, this step is skipped.
     *
     * @return xml parser with settings to apply
     */
    protected abstract XmlPullParser getCustomSettingsResource();

    /**
     * Handle settings in xml file. The settings will be passed as a key-value
     * pair.
     *
     * @param settingName setting name
     * @param settingValue setting value
     * @return true if setting was handled properly, else false
     */
    protected boolean handleSetting(String settingName, String settingValue) {
        return false;
    }

    /**
     * Handle a key group in xml file. The settings will be passed as a
     * HashMap<String, String>.
     *
     * @param group group of settings
     * @param values map of settings
     * @return true if keys were handled properly, else false
     */
    protected boolean handleKey(String group, HashMap<String, String> values) {
        return false;
    }

    /**
     * Check if running group can be supported.
     *
     * @param group the group to check
     * @return true if the group is supported, else false
     */
    protected abstract boolean supportsGroup(String group);

    /**
     * Handle a settings group in xml file. The settings will be passed as a
     * HashMap<String, String>.
     *
     * @param type type of the enclosing groups tag
     * @param id Id tag for identifying group.
     * @param values map of settings in the group
     * @return true if keys were handled properly, else false
     */
    protected boolean handleSettingsGroup(String type, String id, HashMap<String, String> values) {
        return false;
    }
    /**
     * Apply customization.
     *
     * @param customization the input stream
     * @return true if customization was done successfully, else false
     */
    protected boolean applyCustomization(InputStream customization) {
        boolean result = false;
        String tag = getName();
        // A null stream counts as failure here, while a null parser in the overload below counts
        // as success.
        if (customization == null) {
            return false;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(customization, null);
            result = applyCustomization(parser);
        } catch (XmlPullParserException e) {
            Log.w(tag, "Failed to parse customization xml", e);
        } catch (SecurityException se) {
            Log.w(tag, "Failed to apply customization", se);
        } finally {
            // The stream is always closed here, whether parsing succeeded or failed, so callers
            // must not reuse it.
            if (customization != null) {
                try {
                    customization.close();
                } catch (IOException e) {
                    Log.w(tag, "Couldn't close input stream");
                }
            }
        }
        return result;
    }

    /**
     * Customization method that executes the resource xml file.
     *
     * @param xml the parser
     * @return true if the customization was done successfully, else false
     */
    protected boolean applyCustomization(XmlPullParser xml) {
        boolean result = false;
        String tag = getName();
        if (xml == null) {
            // A missing resource is treated as nothing to apply, not as an error.
            return true;
        }

        try {
            if (xml.getEventType() != XmlPullParser.START_DOCUMENT) {
                Log.e(tag, "Error: Wrong XML parser state");
                return false;
            }

            int eventType = xml.next();
            // Skip a second START_DOCUMENT event so the root tag is the next thing checked.
            if (eventType == XmlPullParser.START_DOCUMENT) {
                eventType = xml.next();
            }
            if (eventType != XmlPullParser.START_TAG
                    || !xml.getName().equals("settings")) {
                Log.e(tag, "Error: Missing expected <settings> tag in "
                        + "customization xml file");
                return false;
            }
            // A missing or non-numeric version attribute becomes 0.
            mVersion = StringUtil.parseInt(xml.getAttributeValue(null, "version"), 0);
            SettingsGroup group = null;
            String groupName = null;
            String currentName = null;
            while ((eventType = xml.next()) != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = xml.getName();
                    if ("setting".equals(name)) {
                        // Set a single setting
                        String key = xml.getAttributeValue(null, "key");
                        if (key != null) {
                            // nextText moves the parser to the matching end tag, which require
                            // then checks; a nested element inside a setting makes the parse fail.
                            String value = xml.nextText();
                            if (group != null) {
                                group.putSetting(key, value);
                            } else {
                                // Settings outside any group are handled at once, and their return
                                // value is ignored.
                                handleSetting(key, value);
                            }
                        }
                        xml.require(XmlPullParser.END_TAG, null, "setting");
                    } else if ("group".equals(name)) {
                        // Enter a settings group and read in all the settings in it
                        currentName = xml.getAttributeValue(null, "id");
                        // The group takes the type of the innermost enclosing groups tag, or null
                        // if there is none.
                        group = new SettingsGroup(groupName, currentName);
                        mGroups.push(group);
                    } else if ("groups".equals(name)) {
                        // Choose which group handlers should look at.
                        groupName = xml.getAttributeValue(null, "type");
                        mGroupTypes.push(groupName);
                    } else {
                        // Unknown tag
                        Log.w(tag, "Ignoring unknown tag: " + name);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    String name = xml.getName();
                    if ("group".equals(name)) {
                        // Handle the properties in the group.
                        group = mGroups.pop();
                        if (group == null) {
                            // A closing group tag with no open group ends the parse as failed.
                            throw new XmlPullParserException("Incorrect XML format");
                        }
                        handleSettingsGroup(group.type, group.id, group.settings);
                        // Restore the enclosing group, if any, so later settings go back into it.
                        group = mGroups.getTop();
                    } else if ("groups".equals(name)) {
                        // Leave the groups tag and restore the enclosing group type
                        mGroupTypes.pop();
                        // Restore the type of the enclosing groups tag, or null at the outer
                        // level.
                        groupName = mGroupTypes.getTop();
                    }
                }
            }
            // This is reached only when END_DOCUMENT arrives without an exception; handler return
            // values do not affect the result.
            result = true;
        } catch (IOException e) {
            Log.w(tag, "Failed to read customization xml file " + e.toString(), e);

        } catch (XmlPullParserException e) {
            Log.w(tag, "Customization XML parsing failed " + e.toString(), e);

        } catch (Throwable t) {
            Log.w(tag, "Customization failed " + t.toString(), t);
        }
        return result;
    }

    /**
     * Look for a string in an array of strings.
     *
     * @param array of Strings to look in.
     * @param key String to look for.
     * @return true if key was found, else false.
     */
    protected boolean inArray(String[] array, String key) {
        if (array == null || array.length <= 0 || key == null) {
            return false;
        }

        for (String item : array) {
            // A null entry in the array would throw here.
            if (item.equals(key)) {
                return true;
            }
        }

        return false;
    }
}
