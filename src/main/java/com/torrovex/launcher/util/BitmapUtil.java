/*
 * Decodes bitmaps from resources and files, downsampling large images to save memory. The sized
 * decoders make two passes: a bounds-only decode fills outWidth and outHeight, a sample size is
 * derived from them, then the real decode runs. The file decoders return null on OutOfMemoryError
 * or any exception instead of throwing.
 */
package com.torrovex.launcher.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;

public final class BitmapUtil {

    /**
     * Doubles while both sides at the next size stay at least the request. Example: 4000x3000
     * with a 1000x1000 request gives 2 (2000x1500), as 4 would give 1000x750. The result is always
     * a power of two and at least 1.
     */
    private static float calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
        float inSampleSize = 1.0f;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
                inSampleSize *= 2.0f;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        Options options = new Options();
        // This pass only reads the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // The helper always yields a power of two, so the int cast loses nothing.
        options.inSampleSize = (int) calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap getBitmap(String pathname) {
        try {
            return BitmapFactory.decodeFile(pathname);
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e2) {
            return null;
        }
    }

    public static Bitmap getBitmap(String imagePath, int imageWidth, int imageHeight) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // Each ratio is rounded to the nearest int. For example, a 3000x2000 image with a
        // 1000x1000 request gives widthRatio 3 and heightRatio 2.
        int widthRatio = (int) ((double) options.outWidth / imageWidth + 0.5d);
        int heightRatio = (int) ((double) options.outHeight / imageHeight + 0.5d);
        // The larger ratio wins so both sides shrink at least to the request, here 3. The decoder
        // rounds a non-power-of-two sample size down, so 3 acts as 2.
        if (heightRatio <= widthRatio) {
            heightRatio = widthRatio;
        }
        // An image smaller than the request rounds to 0 (400/1000+0.5 → 0), which is raised to 1,
        // meaning full size.
        if (heightRatio <= 1) {
            heightRatio = 1;
        }
        options.inJustDecodeBounds = false;
        try {
            options.inSampleSize = heightRatio;
            return BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e2) {
            return null;
        }
    }

    public static Bitmap getScaleBitmap(Bitmap oldbmp) {
        Matrix m = new Matrix();
        // A scale of 1 in both directions keeps the new bitmap the same size as oldbmp.
        m.postScale(1.0f, 1.0f);
        return Bitmap.createBitmap(oldbmp, 0, 0, oldbmp.getWidth(), oldbmp.getHeight(), m, true);
    }
}
