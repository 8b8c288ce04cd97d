package com.velnenor.ui.support;

import android.view.View;

/**
 * Wraps the system UI visibility flags of a view. The setters change the flags kept here and
 * {@link #apply()} sets them on the view.
 */
public class SystemUiVisibilityWrapper {

    /** Lets the content be laid out behind translucent system bars. */
    private static final int TRANSLUCENT_BACKGROUND_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    private final View mView;

    private int mFlags;

    private SystemUiVisibilityWrapper(View view) {
        mView = view;
        // Starting from the view's current flags keeps flags set elsewhere when apply writes them
        // back.
        mFlags = view.getSystemUiVisibility();
    }

    /**
     * @param view The view whose flags are wrapped.
     * @return A wrapper that starts from the current flags of the view.
     */
    public static SystemUiVisibilityWrapper newInstance(View view) {
        return new SystemUiVisibilityWrapper(view);
    }

    /**
     * Asks for rounded screen corners. Stock Android has no system UI flag for them, so the
     * screen keeps the corners its device has and the flags stay as they are.
     * @param roundedCorners Whether the corners should be rounded.
     * @return This wrapper.
     */
    public SystemUiVisibilityWrapper setRoundedCorners(boolean roundedCorners) {
        // The argument is ignored and no flag changes.
        return this;
    }

    /**
     * @param translucent Whether the view is drawn behind translucent system bars.
     * @return This wrapper.
     */
    public SystemUiVisibilityWrapper setTranslucentBackground(boolean translucent) {
        if (translucent) {
            // All three layout flags are added together; other flags are kept.
            mFlags |= TRANSLUCENT_BACKGROUND_FLAGS;
        } else {
            // Clears only these three flags, even ones that were set before the wrapper was made.
            mFlags &= ~TRANSLUCENT_BACKGROUND_FLAGS;
        }
        return this;
    }

    /**
     * Sets the flags on the view.
     */
    public void apply() {
        // The view is unchanged until here; flags set on it after the wrapper was made are
        // overwritten.
        mView.setSystemUiVisibility(mFlags);
    }
}
