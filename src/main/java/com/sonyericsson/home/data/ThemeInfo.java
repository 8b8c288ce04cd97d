package com.sonyericsson.home.data;

import android.content.Intent;

import com.velnenor.home.runtimeskinning.Skin;

/**
 * Represents a theme.
 */
public final class ThemeInfo extends Info {
    private final Skin runtimeInfo;
    private final String packageName;
    private final int themeId;

    private ThemeInfo(Skin runtimeInfo, String packageName, int themeId) {
        this.runtimeInfo = runtimeInfo;
        this.packageName = packageName;
        this.themeId = themeId;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ThemeInfo) {
            ThemeInfo o = (ThemeInfo) other;
            // Two themes are equal only when package and theme id both match.
            return this.packageName.equals(o.packageName) && this.themeId == o.themeId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashing the package alone stays consistent with equals, since equal themes share a
        // package; themes of one package share a bucket.
        return packageName.hashCode();
    }

    @Override
    public Intent getIntent() {
        return null;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    /**
     * Get the runtime theme info.
     *
     * @return Data about the theme at runtime.
     */
    public Skin getRuntimeInfo() {
        return runtimeInfo;
    }

    /**
     * @return The theme id.
     */
    public int getThemeId() {
        return themeId;
    }

    /**
     * Builder for {@link ThemeInfo}. Every field except "theme id" must be set before a
     * {@link ThemeInfo} can be built.
     * <p>
     * When no theme id is set the default value will be used.
     */
    public static final class Builder {
        private Skin runtimeInfo;
        private String packageName;
        private int themeId;

        /**
         * Builds info. At least runtime info and theme package must have been set.
         *
         * @return Built info.
         */
        public ThemeInfo build() {
            // No check is made here, so building without the setters yields null fields and equals
            // or hashCode would then throw.
            return new ThemeInfo(runtimeInfo, packageName, themeId);
        }

        /**
         * Sets the theme id.
         *
         * @param id Theme id.
         */
        public void setThemeId(int id) {
            // Unset, the id stays at the int default of 0.
            themeId = id;
        }

        /**
         * Sets the theme package name.
         *
         * @param name Package name.
         */
        public void setPackageName(String name) {
            if (name == null)
                throw new IllegalArgumentException("Package name may not be null.");
            packageName = name;
        }

        /**
         *Sets the runtime info.
         *
         * @param info Runtime info.
         */
        public void setRuntimeInfo(Skin info) {
            if (info == null)
                throw new IllegalArgumentException("RuntimeThemeInfo may not be null.");
            runtimeInfo = info;
        }
    }

}
