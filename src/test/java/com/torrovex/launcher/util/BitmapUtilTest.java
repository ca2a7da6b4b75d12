/*
 * Checks BitmapUtil's down-sampling with Robolectric's native graphics, so bitmaps are really
 * encoded and decoded. One test writes a 400x300 PNG to the cache and decodes it against a 100x100
 * request. The other decodes a drawable resource at two request sizes and compares the widths.
 */
package com.torrovex.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import com.launcher.oreo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {

    @Test
    public void fileIsSampledByTheLargerRoundedRatio() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 400/100 = 4 and 300/100 = 3: the sample size is 4.
        Bitmap sampled = BitmapUtil.getBitmap(file.getPath(), 100, 100);
        // Sample size 4 divides both sides: 400/4 = 100 and 300/4 = 75. The result can therefore
        // fall below the request on one side.
        assertEquals(100, sampled.getWidth());
        assertEquals(75, sampled.getHeight());
        // A path with no file behind it decodes to null instead of throwing.
        assertNull(BitmapUtil.getBitmap(new File(context.getCacheDir(), "none.png").getPath()));
    }

    @Test
    public void resourceIsHalvedWhileBothSidesStayAtLeastTheRequest() {
        Context context = RuntimeEnvironment.getApplication();
        // theme_preview_native is 90x160 at mdpi: 45x80 still covers 40x40, 22x40 would not.
        Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromResource(context.getResources(),
                R.drawable.theme_preview_native, 40, 40);
        // A 1000x1000 request is larger than the image, so no halving happens and this width is
        // the unsampled one to compare against.
        int full = BitmapUtil.decodeSampledBitmapFromResource(context.getResources(),
                R.drawable.theme_preview_native, 1000, 1000).getWidth();
        assertEquals(full / 2, bitmap.getWidth());
    }
}
