// Stand-in: the image loader's obfuscated request builder, handing on to Picasso's RequestCreator.
package com.a.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

import java.io.IOException;

public final class az {
    private final RequestCreator request;

    az(RequestCreator request) {
        this.request = request;
    }

    public az a(int targetWidth, int targetHeight) {
        request.resize(targetWidth, targetHeight);
        return this;
    }

    public az c() {
        request.centerCrop();
        return this;
    }

    public az a(Drawable placeholder) {
        request.placeholder(placeholder);
        return this;
    }

    public az a(int placeholderResId) {
        request.placeholder(placeholderResId);
        return this;
    }

    public az c(ar priority) {
        request.priority(priority.priority);
        return this;
    }

    public void a(ImageView target) {
        request.into(target);
    }

    public Bitmap d() throws IOException {
        return request.get();
    }
}
