package com.velnenor.flix.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

/**
 * A nine-patch is a stretchable image where marked sections along the edges define which parts
 * may be stretched horizontally and vertically, and the padding of the content.
 * <p>
 * The resource file should be saved with the .9.png extension.
 */
public class NinePatchImage extends Component implements Component.BitmapComponent {
    protected NinePatch mNinePatch;
    protected Bitmap mBitmap;
    protected RectF mDrawingRect;
    protected Rect mNinePatchPadding;

    public NinePatchImage(Scene scene) {
        this(scene, null, null);
    }

    /**
     * Create a nine-patch image component with a bitmap image and no padding.
     * @param scene The scene to add the component to.
     * @param ninePatchBitmap The bitmap containing the nine-patch image part.
     * @see #NinePatchImage(Scene, Bitmap, Rect)
     */
    public NinePatchImage(Scene scene, Bitmap ninePatchBitmap) {
        this(scene, ninePatchBitmap, null);
    }

    /**
     * Create a nine-patch image component by loading the bitmap and the padding data from a
     * resource file. The resource file should be saved with the .9.png extension. A resource id
     * will be retrieved as R.drawable.* in the package.
     * @param scene The scene to add the component to.
     * @param resourceId The R.drawable id.
     */
    public NinePatchImage(Scene scene, int resourceId) {
        super(scene);
        Rect padding = new Rect();
        Resources res = scene.getContext().getResources();
        // decodeNinePatch fills the padding from the resource's nine-patch data; the bitmap may be
        // null if decoding fails.
        Bitmap bitmap = decodeNinePatch(res, resourceId, padding);
        init(bitmap, padding);
    }

    /**
     * Create a nine-patch image component with a bitmap image.
     * @param scene The scene to add the component to.
     * @param ninePatchBitmap The bitmap containing the nine-patch image part.
     * @param padding The padding setting of the nine-patch.
     */
    public NinePatchImage(Scene scene, Bitmap ninePatchBitmap, Rect padding) {
        super(scene);
        init(ninePatchBitmap, padding);
    }

    /**
     * Initialize the object. See constructors for details.
     * @param ninePatchBitmap The nine-patch bitmap.
     * @param padding The padding rectangle of the nine-patch.
     */
    protected void init(Bitmap ninePatchBitmap, Rect padding) {
        mDrawingRect = new RectF();

        if (padding != null) {
            setNinePatchPadding(padding);
        } else {
            // An empty padding keeps the content size methods free of null checks.
            mNinePatchPadding = new Rect();
        }

        if (ninePatchBitmap != null) {
            setNinePatchBitmap(ninePatchBitmap);
            // The initial size is the raw bitmap size, which includes the nine-patch border data.
            setSize(ninePatchBitmap.getWidth(), ninePatchBitmap.getHeight());
        }
    }

    /**
     * Set the nine-patch bitmap of the component.
     * @param bitmap The nine-patch bitmap.
     */
    public void setNinePatchBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            byte[] chunk = bitmap.getNinePatchChunk();
            // Only bitmaps carrying valid nine-patch chunk data are accepted; any other bitmap
            // throws.
            if (!NinePatch.isNinePatchChunk(chunk)) {
                throw new IllegalArgumentException("Bitmap is not a nine-patch");
            }
            mNinePatch = new NinePatch(bitmap, chunk, null);
            // The nine-patch draws with this component's paint, so alpha and filtering set on the
            // component apply to it.
            mNinePatch.setPaint(mPaint);
        }
    }

    /**
     * @return The nine-patch bitmap.
     */
    public Bitmap getNinePatchBitmap() {
        return mBitmap;
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Set the padding of the component. The padding is also applied as inner margin.
     * @param padding The padding rectangle to apply.
     */
    public void setNinePatchPadding(Rect padding) {
        // The padding doubles as inner margin, so child components lay out inside the content
        // area.
        setInnerMargin(padding.left, padding.top, padding.right, padding.bottom);
        // The given Rect is stored as is, not copied, so later changes to it by the caller affect
        // this component.
        mNinePatchPadding = padding;
    }

    /**
     * Get the current padding settings.
     * @return The current padding settings.
     * @see #getNinePatchPadding(Rect)
     */
    public Rect getNinePatchPadding() {
        return getNinePatchPadding(null);
    }

    /**
     * Get the current padding settings.
     * @param padding A Rect object to modify with the current padding settings. Specify null to
     * return a new Rect object containing the current settings.
     * @return The used Rect object with the padding settings set.
     */
    public Rect getNinePatchPadding(Rect padding) {
        if (padding != null) {
            padding.set(mNinePatchPadding);
            return padding;
        } else {
            // A copy is returned so callers cannot change the stored padding.
            return new Rect(mNinePatchPadding);
        }
    }

    public void setContentSize(float width, float height) {
        // The content size plus padding gives the outer size. For example, content 100 with
        // padding 10 and 12 gives a width of 122.
        setSize(
                mNinePatchPadding.left + width + mNinePatchPadding.right,
                mNinePatchPadding.top + height + mNinePatchPadding.bottom);
    }

    public float getContentWidth() {
        return mWidth - (mNinePatchPadding.left + mNinePatchPadding.right);
    }

    public float getContentHeight() {
        return mHeight - (mNinePatchPadding.top + mNinePatchPadding.bottom);
    }

    @Override
    public void setPaint(Paint paint) {
        super.setPaint(paint);
        if (mNinePatch != null) {
            // Keeps the nine-patch in sync when the component paint object is replaced.
            mNinePatch.setPaint(mPaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            // The nine-patch is stretched to the current component size on every draw.
            mDrawingRect.set(0, 0, mWidth, mHeight);
            mNinePatch.draw(canvas, mDrawingRect);
        }
    }

    /**
     * Decode a bitmap from a nine-patch resource file.
     * @param res The application resources.
     * @param resourceId The R.drawable id.
     * @param outPadding An outgoing padding rectangle or null. If null a new Rect will be created.
     * @return The nine-patch bitmap or null on error.
     */
    public static Bitmap decodeNinePatch(Resources res, int resourceId, Rect outPadding) {
        return decodeNinePatch(res, resourceId, outPadding, null);
    }

    /**
     * Decode a bitmap from a nine-patch resource file.
     * @param res The application resources.
     * @param resourceId The R.drawable id.
     * @param outPadding An outgoing padding rectangle or null. If null a new Rect will be created.
     * @param options Extra options for the decoding process.
     * @return The nine-patch bitmap or null on error.
     */
    public static Bitmap decodeNinePatch(Resources res, int resourceId, Rect outPadding,
            BitmapFactory.Options options) {
        Bitmap bitmap = null;
        TypedValue value = new TypedValue();
        // The TypedValue receives resource density information that decodeResourceStream uses for
        // scaling.
        InputStream stream = res.openRawResource(resourceId, value);

        if (outPadding == null) {
            outPadding = new Rect();
        }
        if (options == null) {
            options = new BitmapFactory.Options();
        }

        try {
            bitmap = BitmapFactory.decodeResourceStream(
                    res, value, stream, outPadding, options);
            // The stream is closed only after a successful decode; if decoding throws an
            // IOException, the stream stays open.
            stream.close();
        } catch (IOException e) {
            // A failure to close the stream is ignored.
        }

        return bitmap;
    }
}
