package com.velnenor.home.cui;

import java.util.Objects;

/**
 * A widget entry of the customization UI's widget picker, known by its class and package name.
 * It shows a label and an icon resource of a package.
 */
public class CuiGridWidgetBaseItem {

    private final String mClassName;
    private final String mPackageName;
    /**
     * Label and icon are set after construction and stay null or 0 until then.
     */
    private String mLabel;
    private String mIconPackageName;
    private int mIconResourceId;

    /**
     * @param className The class name (for a group, its category id).
     * @param packageName The package name, may be null.
     */
    public CuiGridWidgetBaseItem(String className, String packageName) {
        mClassName = className;
        mPackageName = packageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getIconPackageName() {
        return mIconPackageName;
    }

    public void setIconPackageName(String iconPackageName) {
        mIconPackageName = iconPackageName;
    }

    public int getIconResourceId() {
        return mIconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        mIconResourceId = iconResourceId;
    }

    /**
     * Only class and package name count, so a label or icon change keeps items equal. The getClass
     * check keeps a group unequal to another subclass with the same names.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        CuiGridWidgetBaseItem other = (CuiGridWidgetBaseItem) obj;
        return Objects.equals(mClassName, other.mClassName)
                && Objects.equals(mPackageName, other.mPackageName);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts nulls, so a group, whose package name is null, still hashes by its
        // category id.
        return Objects.hash(mClassName, mPackageName);
    }
}
