package com.velnenor.home.runtimeskinning;

/**
 * Simple data structure class that holds constants for runtime skinning.
 */
public final class Constants {

    /**
     * Resource type passed to Resources.getIdentifier when looking up drawables in a skin package.
     */
    public static final String TYPE_DRAWABLE = "drawable";

    /**
     * Resource type for color
     */
    public static final String TYPE_COLOR = "color";

    /**
     * Drawable name the wallpaper
     */
    public static final String WALLPAPER_NAME = "semc_theme_wallpaper";

    /**
     * Names of the accent color, primary first
     */
    static final String[] ACCENT_COLOR_NAMES = {
        "somc_theme_accent_color_dark",
        "semc_theme_accent_color"
    };

    /**
     * Holds constants only, so it is never instantiated.
     */
    private Constants() {
    }

}
