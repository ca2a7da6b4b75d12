/*
 * Background service that fetches the online wallpaper configuration. It shares the URL cache and
 * two-day refresh rule in "store_pref_file" with ThemeConfigService and uses its reqServiceCfgUrl
 * when the cache is stale. A non-empty download has its version and content stored through
 * WallpaperUtil, followed by a broadcast. saveBitmap separately downloads one http image, decodes
 * it and writes a thumbnail named after the image file.
 */
package com.torrovex.launcher.theme.store.config;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.util.IOUtil;
import com.torrovex.launcher.theme.store.util.WallpaperUtil;
import com.torrovex.launcher.util.Transport;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class WpaperConfigService extends IntentService {
    public WpaperConfigService() {
        super("WpaperConfigService");
    }

    /**
     * Only the "http" scheme is handled; any other scheme returns null at once. The thumbnail name
     * is the last path segment without its extension. For example, "/img/sea.jpg" has slash index
     * 4 and dot index 8, giving "sea.png". Without a dot, the index is -1, so the whole path
     * "/img/sea" is kept and becomes "/img/sea.png".
     */
    public static Bitmap saveBitmap(Context context, Uri uri) {
        if (uri.getScheme().equals("http")) {
            Bitmap bitmap = null;
            InputStream stream = null;
            String path = uri.getPath();
            int dotIndex = path.lastIndexOf(".");
            int slashIndex = path.lastIndexOf("/");
            if (slashIndex + 1 <= dotIndex) {
                path = path.substring(slashIndex + 1, dotIndex);
            }

            HttpURLConnection connection = null;
            try {
                // readWallpaper returns the open stream together with its connection. Both are
                // released in the finally block whether decoding succeeds or not.
                Pair pair = WallpaperUtil.readWallpaper(context, uri);
                stream = (InputStream)pair.first;
                connection = (HttpURLConnection)pair.second;
                bitmap = BitmapFactory.decodeStream(stream);
                // If the bitmap decodes but writing the thumbnail throws, the toast is shown and
                // the decoded bitmap is still returned.
                WallpaperUtil.createNetWallpaperThumb(bitmap, path + ".png");
            } catch (Exception e) {
                Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } finally {
                IOUtil.close(stream);
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Uses the same action string as ThemeConfigService; the explicit component class selects this
     * service.
     */
    public static void startServiceIntent(Context context) {
        int version = PreferenceManager.getDefaultSharedPreferences(context).getInt("new_wallpaper_version", 0);
        Intent intent = new Intent(context, WpaperConfigService.class);
        intent.setAction("com.kk.launcher.ACTION_GET_THEME_CONFIG");
        intent.putExtra("new_wallpaper_version", version);
        context.startService(intent);
    }

    protected void onHandleIntent(Intent intent) {
        if (intent != null && "com.kk.launcher.ACTION_GET_THEME_CONFIG".equals(intent.getAction())) {
            try {
                intent.getIntExtra("new_wallpaper_version", 0);
                SharedPreferences prefs = this.getSharedPreferences("store_pref_file", Context.MODE_MULTI_PROCESS);
                String wallpaperCfgUrl = prefs.getString("wallpaper_cfg_url", "");
                // the cached config URLs are requested again after two days
                if (TextUtils.isEmpty(wallpaperCfgUrl) || System.currentTimeMillis() - prefs.getLong("last_req_service_cfg", -1L) >= 172800000L) {
                    wallpaperCfgUrl = null;
                }
                if (TextUtils.isEmpty(wallpaperCfgUrl)) {
                    // Refreshing here also overwrites the theme URL and the shared timestamp,
                    // which resets the two-day age for ThemeConfigService too.
                    String[] cfgUrls = ThemeConfigService.reqServiceCfgUrl(this.getApplicationContext());
                    wallpaperCfgUrl = cfgUrls[1];
                    String themeCfgUrl = cfgUrls[0];
                    prefs.edit().putString("theme_cfg_url", themeCfgUrl).putString("wallpaper_cfg_url", wallpaperCfgUrl).putLong("last_req_service_cfg", System.currentTimeMillis()).apply();
                }

                String url = TextUtils.isEmpty(wallpaperCfgUrl) ? "https://config-cdn.example/Wallpapers_cfg_cn.txt" : wallpaperCfgUrl;
                Bundle params = new Bundle();
                String data = Transport.get(url, params);
                // A null or empty response leaves the stored version and saved config untouched,
                // and no broadcast is sent.
                if (data != null && data.length() != 0) {
                    int onLineVersion = WallpaperUtil.getOnLineWallpaperVersions(data);

                    // The version is committed before the config is saved, so if saving throws,
                    // the stored version is already the new one.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("new_wallpaper_version", onLineVersion).commit();
                    WallpaperUtil.saveOnLineWallpaperConfig(data);
                    Intent broadcast = new Intent();
                    broadcast.setAction("aosp_WALLPAPER_ONLINE_ACTION");
                    this.getApplication().sendBroadcast(broadcast);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
