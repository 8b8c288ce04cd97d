/*
 * Keeps decoded resource bitmaps in a static map keyed by resource id, each held through a
 * SoftReference so the garbage collector may reclaim it under memory pressure. load consults the
 * cache first and decodes only on a miss, optionally storing the result; get, contains and remove
 * treat a cleared reference like a missing entry.
 */
package com.velnenor.flix.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Contains decoded bitmaps referenced by soft references.
 * Allows for the Bitmaps to be garbage collected if memory is needed elsewhere.
 */
public class BitmapCache {

    private static HashMap<Integer, SoftReference<Bitmap>> sCache =
            new HashMap<Integer, SoftReference<Bitmap>>();

    public static Bitmap load(Resources res, int resourceId) {
        return load(res, resourceId, true);
    }

    public static Bitmap load(Resources res, int resourceId, boolean cache) {
        Bitmap bitmap = get(resourceId);
        if (bitmap == null) {
            // A resource that fails to decode yields null, and caching it then makes put throw.
            bitmap = BitmapFactory.decodeResource(res, resourceId);
            if (cache) {
                put(resourceId, bitmap);
            }
        }
        return bitmap;
    }

    public static Bitmap get(int resourceId) {
        SoftReference<Bitmap> br = sCache.get(resourceId);
        // A cleared entry stays in the map until put or remove replaces it, but reads as null.
        return br != null ? br.get() : null;
    }

    public static void put(int resourceId, Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("Cannot put a null Bitmap in cache.");
        }
        sCache.put(resourceId, new SoftReference<Bitmap>(bitmap));
    }

    public static Bitmap remove(int resourceId) {
        SoftReference<Bitmap> br = sCache.remove(resourceId);
        return br != null ? br.get() : null;
    }

    public static boolean contains(int resourceId) {
        return get(resourceId) != null;
    }

    public static void clear() {
        sCache.clear();
    }
}
