package com.torrovex.launcher.theme.store.util;

import java.io.Closeable;

public final class IOUtil {

    /**
     * Closes quietly: a null stream or a failed close is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}
