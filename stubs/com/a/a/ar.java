// Stand-in: the image loader's obfuscated request priority, handing on to Picasso's Priority.
package com.a.a;

import com.squareup.picasso.Picasso;

public enum ar {
    a(Picasso.Priority.LOW), b(Picasso.Priority.NORMAL), c(Picasso.Priority.HIGH);

    final Picasso.Priority priority;

    ar(Picasso.Priority priority) {
        this.priority = priority;
    }
}
