package com.velnenor.home.folder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.home.bitmap.IconUtilities;
import com.velnenor.home.presenter.view.IconLabelView;
import com.velnenor.home.ui.pageview.PageItemView;

/**
 * Utility class to create hint images for an object representing a folder.
 */
public class FolderHintCreator {
    private Context mContext;
    final Bitmap mBackgroundIcon;
    private final int mPaddingSide;
    private final int mMiniatureIconWidth;
    private final int mMiniatureIconHeight;
    private final int mBackgroundIconWidth;
    private final int mBackgroundIconHeight;
    private Image mHintImage;

    /**
     * @param scene The scene that will be used to create the hint image.
     */
    public FolderHintCreator(Scene scene) {
        mContext = scene.getContext();
        Resources resources = mContext.getResources();
        mPaddingSide = resources.getDimensionPixelOffset(R.dimen.folder_miniature_padding_side);
        float paddingBetween = resources.getDimensionPixelOffset(
                R.dimen.folder_miniature_padding_between);
        mBackgroundIcon = createBackgroundIcon();
        mBackgroundIconWidth = mBackgroundIcon.getWidth();
        mBackgroundIconHeight = mBackgroundIcon.getHeight();
        // Two miniatures per row fit between the side paddings with one gap between them; e.g. a
        // 100 px icon, 10 px padding and 4 px gap give (100 - 20 - 4) / 2 = 38 px.
        mMiniatureIconWidth = Math.round(
                (mBackgroundIconWidth - (mPaddingSide * 2) - paddingBetween) / 2.0f);
        mMiniatureIconHeight = Math.round(
                (mBackgroundIconHeight - (mPaddingSide * 2) - paddingBetween) / 2.0f);
        mHintImage = new Image(scene);
    }

    /**
     * Creates a hint image with a folder background.
     * @param overlappedView Object to use as first item in folder. Warning, Only the items type
     *   IconLabelView are supported at the moment.
     * @return A hint image, or null if the type of overlappedView is not supported.
     */
    public Image createHint(PageItemView overlappedView) {
        if (overlappedView instanceof IconLabelView) {
            Bitmap miniatureBitmap = ((IconLabelView) overlappedView).getImage().getBitmap();
            miniatureBitmap = IconUtilities.createIconBitmap(miniatureBitmap, mContext,
                    mMiniatureIconWidth, mMiniatureIconHeight, 0);
            Bitmap miniature = createHintBitmap(miniatureBitmap);
            // The same Image instance is reused and returned for every hint, so each call replaces
            // the previous hint's bitmap.
            mHintImage.setBitmap(miniature);
            return mHintImage;
        }
        return null;
    }

    private Bitmap createBackgroundIcon() {
        Drawable backgroundDrawable =
                mContext.getResources().getDrawable(R.drawable.home_folder_folder);
        // Assumes the folder drawable is a BitmapDrawable; any other drawable type makes this cast
        // throw.
        return ((BitmapDrawable) backgroundDrawable).getBitmap();
    }

    private Bitmap createHintBitmap(Bitmap bitmap) {
        // The background is copied as a mutable ARGB_8888 bitmap so drawing into it leaves the
        // shared background untouched.
        Bitmap folderIcon = mBackgroundIcon.copy(Bitmap.Config.ARGB_8888, true);
        Canvas iconCanvas = new Canvas(folderIcon);
        int offsetX = mPaddingSide;
        int offsetY = mPaddingSide;
        // Only one miniature is drawn, in the top-left slot at the side padding.
        iconCanvas.drawBitmap(bitmap, offsetX, offsetY, null);
        return folderIcon;
    }

    /**
     * Gets X relative to its parent.
     * @param overlappedView a view object.
     * @return the x position of overlappedView.
     */
    public float getIconX(PageItemView overlappedView) {
        // Views that are not IconLabelView, or have no image, give 0.
        float x = 0.0f;
        if (overlappedView instanceof IconLabelView
                && ((IconLabelView) overlappedView).getImage() != null) {
            x = ((IconLabelView) overlappedView).getImage().getX();
        }

        return x;
    }

    /**
     * Gets Y relative to its parent.
     * @param overlappedView a view object.
     * @return the y position of overlappedView.
     */
    public float getIconY(PageItemView overlappedView) {
        float y = 0.0f;
        if (overlappedView instanceof IconLabelView
                && ((IconLabelView) overlappedView).getImage() != null) {
            y = ((IconLabelView) overlappedView).getImage().getY();
        }

        return y;
    }
}
