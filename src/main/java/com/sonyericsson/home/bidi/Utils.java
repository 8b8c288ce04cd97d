package com.sonyericsson.home.bidi;

import android.content.Context;
import android.view.View;

/**
 * Helpers for right-to-left layouts.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * @param context The context whose configuration is read.
     * @return True if views are laid out right to left.
     */
    public static boolean isRtl(Context context) {
        // Uses this context's resource configuration, not the resolved direction of any view.
        return context.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
    }
}
