package common;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Supplies the content of an advanced widget: its view, and a bitmap of it where it has one.
 */
public interface ContentSource {

    /**
     * @return The view showing the content.
     */
    View createView();

    /**
     * @return A bitmap of the content, or null to have the view's drawing used.
     */
    Bitmap getBitmap();
}
