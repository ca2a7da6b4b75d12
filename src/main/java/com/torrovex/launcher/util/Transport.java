package com.torrovex.launcher.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.torrovex.launcher.theme.store.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP GET of the store's config files.
 */
public final class Transport {

    /**
     * The setting that sends the store's requests to another server: a base such as
     * http://127.0.0.1:8090 replaces the scheme, host and port of each URL. Unset, the URLs stand.
     */
    public static final String STORE_SERVER_PROPERTY = "store.server";

    /**
     * Returns the body as a String. The params are added as the query. A failed connection or an
     * answer other than 2xx throws IOException.
     */
    public static String get(String url, Bundle params) throws IOException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                        .append('=').append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
        }
        String target = toStoreServer(url);
        if (query.length() > 0) {
            target += (target.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setConnectTimeout(6000);
        connection.setReadTimeout(10000);
        InputStream in = null;
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + target);
            }
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            IOUtil.close(in);
            connection.disconnect();
        }
    }

    static String toStoreServer(String url) throws IOException {
        String server = System.getProperty(STORE_SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        URL original = new URL(url);
        String file = original.getFile();
        return server.replaceAll("/+$", "") + (file.isEmpty() ? "/" : file);
    }
}
