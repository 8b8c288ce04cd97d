package com.velnenor.home.bitmap;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.flix.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Provides a static API for managing and manipulating {@link Bitmap}s.
 */
public class IconUtilities {

    /**
     * Private app directory from Context.getDir; names gain FILE_BITMAP_EXTENSION.
     */
    private static final String DIRECTORY_BITMAP = "img";
    private static final String FILE_BITMAP_EXTENSION = ".png";

    /**
     * Constant for wrap content layout params.
     */
    private static final ViewGroup.LayoutParams LAYOUT_PARAMS_WRAP_CONTENT =
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Add padding to the specified Bitmap.
     *
     * @param bm The Bitmap that needs padding.
     * @param padding The padding that should surround the Bitmap.
     * @return The padded Bitmap.
     */
    public static Bitmap createPaddedBitmap(Bitmap bm, int padding) {
        /* Do not modify the bitmap size if padding is non-positive or the bitmap is null */
        Bitmap result = bm;
        // A null bitmap or padding of zero or less returns the input itself, not a copy.
        if (bm != null && padding > 0) {
            // Padding is added on each side: a 48x48 bitmap with padding 4 becomes 56x56.
            result = Bitmap.createBitmap(bm.getWidth() + padding * 2, bm.getHeight() + padding * 2,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(result);
            c.drawBitmap(bm, padding, padding, null);
        }
        return result;
    }

    /**
     * Creates a padded app icon Bitmap.
     *
     * @param context The Context used to get display metrics.
     * @param width The width of the icon Bitmap.
     * @param height The height of the icon Bitmap.
     * @param widget The Drawable to use as the icon.
     * @param padding The padding that should surround the icon.
     * @return The icon Bitmap.
     */
    public static Bitmap createIconBitmap(Context context, int width, int height, Drawable widget,
            int padding) {
        Bitmap bitmap;
        // Bitmap drawables take the density-aware path; other drawables are drawn straight at
        // width x height.
        if (widget instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)widget;
            Bitmap icon = bitmapDrawable.getBitmap();
            bitmap = createIconBitmap(icon, context, width, height, padding);
        } else {
            bitmap = createBitmapFromDrawable(widget, width, height, padding);
        }
        return bitmap;
    }

    /**
     * Creates a padded app icon Bitmap.
     *
     * @param context The Context used to get display metrics.
     * @param width The width of the icon Bitmap.
     * @param height The height of the icon Bitmap.
     * @param widget The Drawable to use as the icon.
     * @return The icon Bitmap.
     */
    public static Bitmap createIconBitmap(Context context, int width, int height, Drawable widget) {
        return createIconBitmap(context, width, height, widget, 0);
    }

    /**
     * Reads a Bitmap from persistent storage.
     *
     * @param context The Context used to get the bitmap directory.
     * @param bitmapFileName The name of the file.
     * @return The Bitmap or null if there was an error or the file doesn't exist.
     */
    public static Bitmap readBitmap(Context context, String bitmapFileName) {
        FileInputStream stream = null;
        Bitmap bitmap = null;

        try {
            File bitmapDir = context.getDir(DIRECTORY_BITMAP, Context.MODE_PRIVATE);
            File file = new File(bitmapDir, bitmapFileName + FILE_BITMAP_EXTENSION);
            stream = new FileInputStream(file);
            // decodeStream returns null for unreadable data, which is returned as is.
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (FileNotFoundException e) {
            /* Do nothing, just return null */
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }

        return bitmap;
    }

    /**
     * Stores a Bitmap into persistent storage.
     *
     * @param context The Context used to get the bitmap directory.
     * @param bitmapFileName The name of the file.
     * @param bitmap The Bitmap to store in the file.
     */
    public static void writeBitmap(Context context, String bitmapFileName, Bitmap bitmap) {
        FileOutputStream stream = null;
        try {
            File bitmapDir = context.getDir(DIRECTORY_BITMAP, Context.MODE_PRIVATE);
            File file = new File(bitmapDir, bitmapFileName + FILE_BITMAP_EXTENSION);
            stream = new FileOutputStream(file);
            // PNG is lossless, so the quality value does not matter. A compress failure is not
            // reported.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100 /* quality */, stream);
        } catch (IOException e) {
            /* Ignore I/O errors, just lose the cached file */
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Removes a Bitmap from persistent storage.
     *
     * @param context The Context used to get the bitmap directory.
     * @param bitmapFileName The name of the file.
     * @return True if the file was removed.
     */
    public static boolean removeBitmap(Context context, String bitmapFileName) {
        File bitmapDir = context.getDir(DIRECTORY_BITMAP, Context.MODE_PRIVATE);
        File file = new File(bitmapDir, bitmapFileName + FILE_BITMAP_EXTENSION);
        // False also when the file did not exist.
        return file.delete();
    }

    /**
     * Creates a padded app icon Bitmap.
     *
     * @param icon The Bitmap to use as the icon.
     * @param context The Context used to get display metrics.
     * @param iconWidth The width of the desired icon.
     * @param iconHeight The height of the desired icon.
     * @param padding The padding that should surround the icon.
     * @return The icon Bitmap.
     */
    public static Bitmap createIconBitmap(Bitmap icon, Context context, int iconWidth,
            int iconHeight, int padding) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int displayDensity = metrics.densityDpi;

        // Changes the caller's bitmap: a density of zero is set to the display density.
        if (icon.getDensity() == 0) {
            /* the density has not been set for the bitmap. Assume that the bitmap is to be used
             * with the same density as the device */
            icon.setDensity(displayDensity);
        }

        // Size at display density; a 96px bitmap at 320dpi on a 160dpi display gives 48px.
        int sourceWidth = icon.getScaledWidth(displayDensity);
        int sourceHeight = icon.getScaledHeight(displayDensity);

        /* A bitmap larger than width x height is scaled down. Keep aspect ratio
         * and make sure one side matches the corresponding side in the bounding box. */
        Bitmap scaledPaddedBitmap;
        if (sourceWidth > iconWidth || sourceHeight > iconHeight) {
            float sourceAspectRatio = (float)sourceWidth / (float)sourceHeight;

            int destWidth;
            int destHeight;

            // Fits the side that overflows most. Source 100x50 in 48x48: 52 > 2, so width is 48
            // and height is round(48/2.0) = 24.
            if (sourceWidth - iconWidth > sourceHeight - iconHeight) {
                destWidth = iconWidth;
                destHeight = Math.round(destWidth / sourceAspectRatio);
            } else {
                destHeight = iconHeight;
                destWidth = Math.round(destHeight * sourceAspectRatio);
            }

            // Set so the draw in createScaledPaddedBitmap uses the destination rectangle without
            // extra density scaling. This changes the caller's bitmap.
            icon.setDensity(displayDensity);
            scaledPaddedBitmap = createScaledPaddedBitmap(icon, destWidth, destHeight, padding);
        } else if (icon.getDensity() != displayDensity) {
            icon.setDensity(displayDensity);
            scaledPaddedBitmap = createScaledPaddedBitmap(icon, sourceWidth, sourceHeight, padding);
        } else {
            // Already fits at the display density, so only padding is added; padding 0 or less
            // returns the same bitmap.
            scaledPaddedBitmap = createPaddedBitmap(icon, padding);
        }

        return scaledPaddedBitmap;
    }

    /**
     * Creates a smaller Bitmap that fits within the specified width and height.
     *
     * @param bm The Bitmap to fit within the specified width and height.
     * @param context The Context (not used).
     * @param width The width that the Bitmap must fit within.
     * @param height The height that the Bitmap must fit within.
     * @return The sized down Bitmap.
     */
    public static Bitmap createSmallerBitmap(final Bitmap bm, final Context context,
            final int width, final int height) {
        Bitmap resizedBitmap = bm;

        final float sourceWidth = bm.getWidth();
        final float sourceHeight = bm.getHeight();

        if (sourceWidth > width || sourceHeight > height) {
            int desiredWidth;
            int desiredHeight;
            // Scales by the larger ratio. Source 200x100 in 50x50: 2.0 vs 4.0, so 50x25.
            if (sourceHeight / height > sourceWidth / width) {
                // Float dimensions avoid integer division here.
                desiredWidth = Math.round((height * sourceWidth) / sourceHeight);
                desiredHeight = height;
            } else {
                desiredWidth = width;
                desiredHeight = Math.round((width * sourceHeight) / sourceWidth);
            }
            // Returns a new filtered bitmap; one that already fits is returned as is.
            resizedBitmap =
                    Bitmap.createScaledBitmap(bm, desiredWidth, desiredHeight, true);
        }

        return resizedBitmap;
    }

    /**
     * Creates a mirror image bitmap for the specified input Bitmap.
     *
     * @param context The Context used to get the resources and configuration.
     * @param bm The Bitmap which mirror Bitmap will be created for.
     * @param mirrorSize Size of the mirror.
     * @return The mirror bitmap.
     */
    public static Bitmap createMirrorBitmap(Context context, Bitmap bm, int mirrorSize) {
        Resources r = context.getResources();
        boolean isLandscape = r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Landscape passes 1, otherwise 0, to MirrorBitmapDrawable.
        Drawable mirrorBm = new MirrorBitmapDrawable(bm, isLandscape ? 1 : 0, mirrorSize);

        return createIconBitmap(context,
                ((MirrorBitmapDrawable)mirrorBm).getIntrinsicWidth(),
                ((MirrorBitmapDrawable)mirrorBm).getIntrinsicHeight(), mirrorBm);
    }

    /**
     * Creates a TextView with default values specific to the Home application.
     *
     * @param context The Context used to create the TextView.
     * @param textSize The size in pixels of the text.
     * @return The TextView.
     */
    public static TextView createTextView(Context context, float textSize) {
        return createTextView(context, textSize, 1);
    }

    /**
     * Creates a TextView with default values specific to the Home application.
     *
     * @param context The Context used to create the TextView.
     * @param textSize The size in pixels of the text.
     * @param maxNumberOfRows The maximum number of lines of the text.
     * @return The TextView.
     */
    public static TextView createTextView(Context context, float textSize, int maxNumberOfRows) {
        TextView textView = new TextView(context);

        textView.setLayoutParams(LAYOUT_PARAMS_WRAP_CONTENT);
        textView.setTextColor(Color.WHITE);
        // Size is in pixels, not scaled pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // One or fewer rows means a single left-aligned line.
        if (maxNumberOfRows > 1) {
            textView.setSingleLine(false);
            textView.setMaxLines(maxNumberOfRows);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            textView.setSingleLine(true);
            textView.setGravity(Gravity.LEFT);
        }
        // Marquee with fading edge shows the end of long labels instead of an ellipsis.
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setHorizontalFadingEdgeEnabled(true);
        textView.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);

        return textView;
    }

    private static Bitmap createScaledPaddedBitmap(Bitmap icon, int destWidth, int destHeight,
            int padding) {
        // Filtering smooths the scaled-down draw.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        Bitmap scaledPaddedBitmap = Bitmap.createBitmap(padding * 2 + destWidth,
                padding * 2 + destHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledPaddedBitmap);
        // A null source rectangle draws the whole icon stretched into dstRect, inside the padding.
        Rect dstRect = new Rect(padding, padding, padding + destWidth, padding + destHeight);
        canvas.drawBitmap(icon, null /* source rectangle */, dstRect, paint);

        return scaledPaddedBitmap;
    }

    public static Bitmap createBitmapFromDrawable(Drawable widget, int width, int height,
            int padding) {
        Bitmap bitmap =
            Bitmap.createBitmap(padding * 2 + width, padding * 2 + height,
                    Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Sets the caller's drawable bounds, which stay after return.
        widget.setBounds(padding, padding, padding + width, padding + height);
        widget.draw(canvas);
        return bitmap;
    }

    /**
     * Creates a scaled (down) Bitmap from the specified resource which tries to match the specified
     * maximum width and height (in pixels).
     *
     * @param res The resources object containing the image data.
     * @param resId The resource id of the image data.
     * @param pixelMaxWidth The maximum width (in pixels).
     * @param pixelMaxHeight The maximum height (in pixels).
     * @return The scaled Bitmap or null if it could not be created.
     */
    public static Bitmap decodeLargeBitmapResource(Resources res, int resId, int pixelMaxWidth,
            int pixelMaxHeight) {
        /* Decode only the bounds first, then decode downsampled and re-scale */
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size; its returned bitmap is null.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        // A resource that can't be decoded gives no size, so null is returned.
        if (options.outWidth > 0 && options.outHeight > 0) {
            // Power-of-two downsampling keeps the full-size image from being loaded into memory.
            options.inSampleSize =
                    Utils.calculateSampleSizeToFit(options.outWidth, options.outHeight,
                            pixelMaxWidth, pixelMaxHeight, true);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(res, resId, options);
            if (bitmap != null) {
                /* Bitmap might not be the wanted size, scale it (with interpolation) */
                float scaleFactor =
                        Utils.calculateScalingToFit(bitmap.getWidth(), bitmap.getHeight(),
                                pixelMaxWidth, pixelMaxHeight, true);
                // Truncated, so the result can be a pixel under the target.
                int pixelScaledWidth = (int)(bitmap.getWidth() * scaleFactor);
                int pixelScaledHeight = (int)(bitmap.getHeight() * scaleFactor);
                // Exact fit after coarse sampling, with filtering.
                bitmap = Bitmap.createScaledBitmap(bitmap, pixelScaledWidth, pixelScaledHeight,
                        true /* filter */);
            }
        }

        return bitmap;
    }
}
