// Stand-in: the image loader's obfuscated entry point, handing on to the real Picasso 2.5.2.
package com.a.a;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;

public final class ak {
    private final Picasso picasso;

    private ak(Picasso picasso) {
        this.picasso = picasso;
    }

    public static ak a(Context context) {
        return new ak(Picasso.with(context));
    }

    public az a(String path) {
        return new az(picasso.load(path));
    }

    public az a(Uri uri) {
        return new az(picasso.load(uri));
    }

    public az a(int resourceId) {
        return new az(picasso.load(resourceId));
    }
}
