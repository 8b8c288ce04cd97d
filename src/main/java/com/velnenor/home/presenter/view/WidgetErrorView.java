package com.velnenor.home.presenter.view;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;

/**
 * Shown in place of a widget that could not be loaded: a dark plate with an error text.
 */
public class WidgetErrorView extends Component {

    /**
     * ARGB black with alpha 0x99 (153 of 255), about 60% opaque.
     */
    private static final int BACKGROUND_COLOR = 0x99000000;

    private final Rectangle mBackground;

    /**
     * @param scene The scene.
     */
    public WidgetErrorView(Scene scene) {
        super(scene);
        setName("WidgetErrorView");
        // The plate starts at zero size and takes the view's size from setSize.
        mBackground = new Rectangle(scene, 0, 0, BACKGROUND_COLOR);
        addChild(mBackground);
        Label label = new Label(scene, R.string.home_error_loading_widget);
        label.setTextSizeDimen(R.dimen.icon_label_text_size);
        label.setTextColor(0xFFFFFFFF);
        addChild(label);
    }

    /**
     * The plate fills the view; the text stays in its centre.
     */
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        mBackground.setSize(width, height);
    }
}
