package com.velnenor.home.cui;

import android.graphics.Bitmap;

import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;

/**
 * WidgetGridItemView is the Grid view for widget item.
 * It displays bitmap as icon and a label.
 * It places the label below the icon.
 */
public class WidgetGridItemView extends CuiGridItemView{

  /**
   * Constructor.
   *
   * @param scene Scene where the grid item will be added.
   * @param cuiGridItem The grid item shown by this view.
   * @param eventListener Listener for the grid item ui events.
   * @param bitmap The bitmap that is shown for the grid item.
   * @param label Label associated with the grid item.
   * @param labelBitmap Initial label bitmap to show for the grid item label.
   */
  public WidgetGridItemView(Scene scene, CuiGridItemEventListener eventListener,
          CuiGridItem cuiGridItem, Bitmap bitmap, String label, Bitmap labelBitmap) {
      super(scene, eventListener, cuiGridItem, bitmap, label, labelBitmap);
      mButton.setLongPressEnabled(true);
  }

  @Override
  protected void onLayout(int width, int height) {
      // The label's top sits at 70% of the cell height.
      Layouter.place(mLabelView, 0.5f, 0.0f, this, 0.5f, 0.7f);
      // The icon's bottom edge is set on the label's top, so the label must be placed first.
      Layouter.place(mIconView, 0.5f, 1.0f, mLabelView, 0.5f, 0.0f);
  }

  @Override
  public void onRelease() {
  }
}
