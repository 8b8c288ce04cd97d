/*
 * Draws an open folder: a three-piece background whose middle piece carries the arrow, a title bar
 * with a title and an optional delete button and divider, and a content area. FolderLayout calls
 * setArrowParams with the arrow side, arrow offsets and content size, then lays this view out.
 * onLayout sets the background bounds, the title bar and the content from those stored values.
 * When the folder lies right of or below the icon, everything shifts by arrowSize to make room for
 * the arrow on that edge.
 */
package com.sonyericsson.home.layer.folder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadania.launcher.R;
import com.sonyericsson.home.bidi.Utils;

import util.ArrowSide;

/**
 * The open folder view contains the content and the background. It handles the
 * layout of the background, title bar and content.
 */
public class FolderView extends ViewGroup {

    // Side of the folder icon at which the folder is placed.
    private static final int SIDE_LEFT = 0;
    /**
     * Compared with the arrowSide values FolderLayout passes in, so they must keep the same
     * numbers as FolderLayout's constants.
     */
    private static final int SIDE_RIGHT = 1;
    private static final int SIDE_TOP = 2;
    private static final int SIDE_BOTTOM = 3;

    /**
     * Filled by layoutBackground with the left, middle and right pieces (or top, middle and
     * bottom); dispatchDraw draws all three, so a layout must happen before the first draw.
     */
    private final Drawable[] backgroundParts = new Drawable[3];
    private final Drawable sideLeft;
    private final Drawable sideRight;
    private final Drawable sideTop;
    private final Drawable sideBottom;
    /**
     * The mid drawables hold the arrow; one is chosen according to which edge faces the icon.
     */
    private final Drawable midUp;
    private final Drawable midDown;
    private final Drawable midLeft;
    private final Drawable midRight;
    private final int paddingLeft;
    private final int paddingRight;
    private final int paddingTop;
    private final int paddingBottom;
    private final int titleHeight;
    private final int arrowSize;
    /**
     * The title and the delete button each reach this far past their edge of the divider, so their
     * padding areas overlap it.
     */
    private final int titleNinePatchMargin;
    private final int titleDividerMargin;
    private final int titleDividerWidth;

    private View titleBar;
    private TextView titleView;
    private TextView deleteButton;
    private View verticalDivider;
    private View contentView;

    // Set by setArrowParams and used during layout.
    private int contentWidth;
    private int contentHeight;
    private int arrowSide;
    private int arrowOffsetX;
    private int arrowOffsetY;

    /**
     * Constructor.
     *
     * @param context The application's environment.
     * @param attrs The attributes of the XML tag that is inflating the folder
     *            view.
     */
    public FolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        sideLeft = res.getDrawable(R.drawable.home_folder_popup_side_left);
        sideRight = res.getDrawable(R.drawable.home_folder_popup_side_right);
        sideTop = res.getDrawable(R.drawable.home_folder_popup_side_top);
        sideBottom = res.getDrawable(R.drawable.home_folder_popup_side_bottom);
        midUp = res.getDrawable(R.drawable.home_folder_popup_mid_up);
        midDown = res.getDrawable(R.drawable.home_folder_popup_mid_down);
        midLeft = res.getDrawable(R.drawable.home_folder_popup_mid_left);
        midRight = res.getDrawable(R.drawable.home_folder_popup_mid_right);
        paddingLeft = res.getDimensionPixelOffset(R.dimen.folder_padding_left);
        paddingRight = res.getDimensionPixelOffset(R.dimen.folder_padding_right);
        paddingTop = res.getDimensionPixelOffset(R.dimen.folder_padding_top);
        paddingBottom = res.getDimensionPixelOffset(R.dimen.folder_padding_bottom);
        titleHeight = res.getDimensionPixelOffset(R.dimen.folder_title_height);
        arrowSize = res.getDimensionPixelSize(R.dimen.folder_arrow_size);
        titleNinePatchMargin = res.getDimensionPixelOffset(R.dimen.folder_title_ninepath_outermargin);
        titleDividerMargin = res.getDimensionPixelOffset(R.dimen.folder_title_divider_margin);
        titleDividerWidth = res.getDimensionPixelOffset(R.dimen.folder_title_divider_width);
        setAnimationCacheEnabled(false);
    }

    /**
     * Lays the title bar across the full background width at the top of the background, shifted
     * right or down by arrowSize when the arrow is on that edge. Left to right, the delete button
     * goes at the right. Example: width 320, delete 60, divider 2, margin 4 gives dividerLeft 258,
     * title 0..262, delete 256..320 and divider 258..260.
     */
    private void layoutTitle() {
        int width = contentWidth + paddingLeft + paddingRight;
        int left = arrowSide == SIDE_RIGHT ? arrowSize : 0;
        int top = arrowSide == SIDE_BOTTOM ? arrowSize : 0;
        int right = left + width;
        int bottom = top + titleHeight;

        titleBar.layout(left, top, right, bottom);

        // The title views are laid out inside the title bar.
        if (deleteButton.getVisibility() != GONE) {
            // Right-to-left mirrors the row, putting the delete button at the left and the title
            // after the divider.
            boolean rtl = Utils.isRtl(getContext());
            deleteButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            titleView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int deleteWidth = deleteButton.getMeasuredWidth();
            // The divider is inset by the same amount from the top and the bottom of the title
            // bar.
            int vertDividerTop = titleNinePatchMargin + titleDividerMargin;
            int vertDividerBottom = titleHeight - vertDividerTop;

            if (rtl) {
                titleView.layout(titleDividerWidth + deleteWidth - titleNinePatchMargin, 0,
                        width, titleHeight);
                deleteButton.layout(0, 0, titleNinePatchMargin + deleteWidth, titleHeight);
                verticalDivider.layout(deleteWidth, vertDividerTop,
                        titleDividerWidth + deleteWidth, vertDividerBottom);
            } else {
                int dividerLeft = width - deleteWidth - titleDividerWidth;
                titleView.layout(0, 0, titleNinePatchMargin + dividerLeft, titleHeight);
                deleteButton.layout(titleDividerWidth + dividerLeft - titleNinePatchMargin, 0,
                        width, titleHeight);
                verticalDivider.layout(dividerLeft, vertDividerTop,
                        titleDividerWidth + dividerLeft, vertDividerBottom);
            }
        } else {
            // With no delete button the title takes the whole bar width.
            titleView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            titleView.layout(0, 0, width, titleHeight);
        }
    }

    private void layoutContent() {
        // The content starts after the padding, plus arrowSize when the arrow occupies the left
        // edge (SIDE_RIGHT) or the top edge (SIDE_BOTTOM).
        int left = paddingLeft + (arrowSide == SIDE_RIGHT ? arrowSize : 0);
        int top = paddingTop + (arrowSide == SIDE_BOTTOM ? arrowSize : 0);
        int right = left + contentWidth;
        int bottom = top + contentHeight;
        contentView.layout(left, top, right, bottom);
    }

    /**
     * Splits the background into three pieces around the arrow. The middle piece spans the arrow
     * and is centred on the arrow offset, and the side pieces fill the rest. Example: arrowOffsetX
     * 220 and a 40 px wide middle give middle = 200, so the pieces run 0..200, 200..240 and
     * 240..backgroundWidth.
     */
    private void layoutBackground(int width, int height) {
        int backgroundWidth = contentWidth + paddingLeft + paddingRight;
        int backgroundHeight = contentHeight + paddingTop + paddingBottom;

        int middle;
        if (ArrowSide.isVertical(arrowSide)) {
            backgroundParts[0] = sideLeft;
            backgroundParts[1] = arrowSide == SIDE_TOP ? midUp : midDown;
            backgroundParts[2] = sideRight;

            // Side pieces drop by arrowSize when the arrow is on top, while the middle piece
            // covers the full height including the arrow.
            int yOffset = arrowSide == SIDE_BOTTOM ? arrowSize : 0;
            middle = arrowOffsetX - backgroundParts[1].getIntrinsicWidth() / 2;
            backgroundParts[0].setBounds(0, yOffset, middle, yOffset + backgroundHeight);
            backgroundParts[1].setBounds(middle, 0,
                    middle + backgroundParts[1].getIntrinsicWidth(),
                    arrowSize + backgroundHeight);
            backgroundParts[2].setBounds(middle + backgroundParts[1].getIntrinsicWidth(),
                    yOffset, backgroundWidth, yOffset + backgroundHeight);
        } else {
            backgroundParts[0] = sideTop;
            backgroundParts[1] = arrowSide == SIDE_LEFT ? midLeft : midRight;
            backgroundParts[2] = sideBottom;

            int xOffset = arrowSide == SIDE_RIGHT ? arrowSize : 0;
            // Same split along the vertical axis, centred on arrowOffsetY; the middle piece spans
            // the full width including the arrow.
            middle = arrowOffsetY - backgroundParts[1].getIntrinsicHeight() / 2;
            backgroundParts[0].setBounds(xOffset, 0, xOffset + backgroundWidth, middle);
            backgroundParts[1].setBounds(0, middle, arrowSize + backgroundWidth, middle
                    + backgroundParts[1].getIntrinsicHeight());
            backgroundParts[2].setBounds(xOffset, middle
                    + backgroundParts[1].getIntrinsicHeight(), xOffset + backgroundWidth,
                    backgroundHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draw the background
        for (int i = 0; i < backgroundParts.length; i++) {
            // Pieces are drawn in array order, under all children.
            backgroundParts[i].draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // Searches only among this view's descendants, so focus moves stay inside the folder and
        // null is returned at its edges.
        return FocusFinder.getInstance().findNextFocus(this, focused, direction);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleBar = findViewById(R.id.folder_titlebar);
        titleView = (TextView) findViewById(R.id.folder_title);
        deleteButton = (TextView) findViewById(R.id.folder_delete);
        verticalDivider = findViewById(R.id.folder_vert_divider);
        contentView = findViewById(R.id.content);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The background bounds, title and content all derive from values stored by
        // setArrowParams; invalidate redraws the background in its new bounds.
        layoutBackground(right - left, bottom - top);
        layoutTitle();
        layoutContent();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children get this view's own specs; layoutTitle measures the title views again as
        // unspecified before placing them.
        titleView.measure(widthMeasureSpec, heightMeasureSpec);
        deleteButton.measure(widthMeasureSpec, heightMeasureSpec);
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returned as float so FolderLayout can pass them straight to setPivotX and setPivotY.
     */
    public float getArrowOffsetY() {
        return arrowOffsetY;
    }

    public float getArrowOffsetX() {
        return arrowOffsetX;
    }

    /**
     * Only stores values and requests no layout itself; FolderLayout calls it just before layout,
     * which reads them.
     */
    void setArrowParams(int arrowSide, int arrowOffsetX, int arrowOffsetY, int contentWidth,
            int contentHeight) {
        this.arrowSide = arrowSide;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.arrowOffsetX = arrowOffsetX;
        this.arrowOffsetY = arrowOffsetY;
    }
}
