/*
 * Declares the single contract for filters: filter() produces a result Bitmap.
 */
package com.torrovex.launcher.theme.filter.base;

import android.graphics.Bitmap;

public abstract class BaseFilter {
    public abstract Bitmap filter();
}
