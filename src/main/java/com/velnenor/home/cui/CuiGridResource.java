package com.velnenor.home.cui;

import android.graphics.Bitmap;

/**
 * Display data of a customization UI grid cell.
 */
public interface CuiGridResource {

    /**
     * @return The icon, or null while it is not loaded.
     */
    Bitmap getIconBitmap();

    /**
     * @return The overlay bitmap, such as the selected-theme mark, or null.
     */
    Bitmap getOverlayBitmap();

    /**
     * @return The rendered label, or null while it is not loaded.
     */
    Bitmap getLabelBitmap();

    /**
     * @return The label text.
     */
    String getLabel();
}
