/*
 * Background service that downloads the theme configuration JSON and caches it on disk.
 * startServiceIntent queues a request. onHandleIntent first saves a test config from a fixed host,
 * then resolves the real config URL. That URL is cached in "store_pref_file" for two days, shared
 * with WpaperConfigService, and refreshed through reqServiceCfgUrl when stale. It then downloads
 * and saves the config, records its version and broadcasts ACTION_UNINSTALLED_THEME. The static
 * readers return the saved files' first lines.
 */
package com.torrovex.launcher.theme.store.config;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.charging.util.a;
import com.charging.views.LockScreenView;
import com.torrovex.launcher.theme.store.ThemeOnlineView;
import com.torrovex.launcher.theme.store.util.IOUtil;
import com.torrovex.launcher.util.FileUtil;
import com.torrovex.launcher.util.Transport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeConfigService extends IntentService {
    public ThemeConfigService() {
        super("ThemeConfigService");
   }

    /**
     * Returns only the first line of the saved config. It throws if the file has not been
     * downloaded yet.
     */
    public static String getThemeConfigDataNew() throws IOException {
        BufferedReader fr = null;
        try {
            String path = getThemeConfigPathNew();
            File f = new File(path);
            fr = new BufferedReader(new FileReader(f));
            return fr.readLine();
        } finally {
            if (fr != null) {
                IOUtil.close(fr);
            }
        }
    }

    /**
     * The writer in onHandleIntent and the reader above both use this same path, so the two must
     * stay in step.
     */
    private static String getThemeConfigPathNew() {
        String searchJsonPath = FileUtil.THEME_FILE_PATH + "theme_config_new2";
        return searchJsonPath;
    }

    private static String getThemeConfigPathTest() {
        String searchJsonPath = FileUtil.THEME_FILE_PATH + "theme_config_test2";
        return searchJsonPath;
    }

    public static String getThemeConfigTestData() throws IOException {
        BufferedReader fr = null;
        try {
            String path = getThemeConfigPathTest();
            File f = new File(path);
            fr = new BufferedReader(new FileReader(f));
            return fr.readLine();
        } finally {
            if (fr != null) {
                IOUtil.close(fr);
            }
        }
    }

    /**
     * Tries three endpoints in order and stops at the first whose JSON has a non-empty theme_cfg.
     * For example, if the first throws IOException and the second returns
     * {"theme_cfg":"X","wallpaper_cfg":"Y"}, the result is {X, Y} and the third is never asked.
     * Because optString gives "" for a missing key, either element may be "" or, after exceptions
     * only, null. Callers test with TextUtils.isEmpty.
     */
    public static String[] reqServiceCfgUrl(Context context) {
        String dataStr = "";
        String url1 = null;
        String url2 = null;
        Bundle map = new Bundle();
        // The request sends the values of a.a(context) and LockScreenView.b(context) as the gaid
        // and country parameters.
        String gaid = a.a(context);
        map.putString("gaid", gaid);
        String country = LockScreenView.b(context);
        map.putString("country", country);
        try {
            dataStr = Transport.get("https://www.config-server.example/cfg/get_new_cfg.php", map);
            JSONObject json = new JSONObject(dataStr);
            url1 = json.optString("theme_cfg");
            url2 = json.optString("wallpaper_cfg");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(url1)) {
            return new String[]{url1, url2};
        }

        try {
            dataStr = Transport.get("https://203.0.113.10/cfg/get_new_cfg.php", map);
            JSONObject json = new JSONObject(dataStr);
            url1 = json.optString("theme_cfg");
            url2 = json.optString("wallpaper_cfg");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(url1)) {
            return new String[]{url1, url2};
        }

        try {
            dataStr = Transport.get("https://203.0.113.11/cfg/get_new_cfg.php", map);
            JSONObject json = new JSONObject(dataStr);
            url1 = json.optString("theme_cfg");
            url2 = json.optString("wallpaper_cfg");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new String[]{url1, url2};
    }

    /**
     * FileWriter without an append flag replaces the file's whole content with dataString.
     */
    private static void saveJsonData(String dataString, File file) throws IOException {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(dataString);
            writer.flush();
        } finally {
            writer.close();
        }
    }

    /**
     * The action string is the same one WpaperConfigService uses. The explicit class is what
     * decides which service receives the intent.
     */
    public static void startServiceIntent(Context context) {
        int version = PreferenceManager.getDefaultSharedPreferences(context).getInt("extra_theme_version", 0);
        Intent intent = new Intent(context, ThemeConfigService.class);
        intent.setAction("com.kk.launcher.ACTION_GET_THEME_CONFIG");
        intent.putExtra("extra_theme_version", version);
        context.startService(intent);
    }

    /**
     * IntentService runs this on a worker thread, one intent at a time, so blocking network and
     * file calls are allowed here.
     */
    protected void onHandleIntent(Intent intent) {
        if (intent != null && "com.kk.launcher.ACTION_GET_THEME_CONFIG".equals(intent.getAction())) {
            try {
                String url = "http://203.0.113.10:8002/theme/uploadfile/theme_config.txt";
                String data;
                JSONObject json;
                int version;
                String configPath;
                File configFile;
                // The test-mode config is fetched first; when it fails, the real config below is
                // still fetched.
                try {
                    data = Transport.get(url, new Bundle());
                    json = new JSONObject(data);
                    version = json.optInt("config_version");

                    configPath = getThemeConfigPathTest();
                    configFile = new File(configPath);
                    // On first run, the parent directories and the empty file are created before
                    // writing.
                    if (!configFile.exists()) {
                        File configFileParent = configFile.getParentFile();
                        configFileParent.mkdirs();
                        configFile.createNewFile();
                    }
                    saveJsonData(data, configFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The two URLs and the request timestamp live in this multi-process preferences
                // file. WpaperConfigService reads and writes the same keys, so a refresh by either
                // service renews both URLs.
                SharedPreferences prefs = getSharedPreferences("store_pref_file", Context.MODE_MULTI_PROCESS);
                String themeCfgUrl = prefs.getString("theme_cfg_url", "");
                // the cached config URLs are requested again after two days
                if (TextUtils.isEmpty(themeCfgUrl) || System.currentTimeMillis() - prefs.getLong("last_req_service_cfg", -1L) >= 172800000L) {
                    themeCfgUrl = null;
                }
                // A missing timestamp defaults to -1, so the time difference always exceeds
                // 172800000 ms (48 × 3600 × 1000) and forces a request.
                if (TextUtils.isEmpty(themeCfgUrl)) {
                    String[] cfgUrls = reqServiceCfgUrl(this.getApplicationContext());
                    themeCfgUrl = cfgUrls[0];
                    String wallpaperCfgUrl = cfgUrls[1];
                    // Empty results are still stored. Because an empty theme URL fails the isEmpty
                    // test above, the next run asks the server again rather than waiting two days.
                    prefs.edit().putString("theme_cfg_url", themeCfgUrl).putString("wallpaper_cfg_url", wallpaperCfgUrl).putLong("last_req_service_cfg", System.currentTimeMillis()).apply();
                }
                url = TextUtils.isEmpty(themeCfgUrl) ? "https://config-cdn.example/Themes_cfg_cn.txt" : themeCfgUrl;
                // Any failure from here to the broadcast skips the rest; the catch at the end only
                // logs it.
                data = Transport.get(url, new Bundle());
                json = new JSONObject(data);
                version = json.optInt("config_version");
                configPath = getThemeConfigPathNew();
                configFile = new File(configPath);
                if (!configFile.exists()) {
                    File configFileParent = configFile.getParentFile();
                    configFileParent.mkdirs();
                    configFile.createNewFile();
                } else {
                    String localData = null;
                    try {
                        localData = getThemeConfigDataNew();
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(localData)) {
                        try {
                            JSONObject jsonLocal = new JSONObject(localData);
                            jsonLocal.optInt("config_version");
                        } catch (Exception e) {
                        }
                    }
                }
                SharedPreferences.Editor edit = prefs.edit();
                // The flag is committed before the file is written, so it is set even if the write
                // below throws.
                edit.putBoolean("THEME_NEW", true).commit();
                saveJsonData(data, configFile);
                // A config without config_version stores 0. startServiceIntent reads this value on
                // the next call.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("extra_theme_version", version).commit();
                // getJSONArray throws when "themes" is absent. In that case the file and version
                // are already saved but no broadcast is sent.
                JSONArray arr = json.getJSONArray("themes");
                JSONObject themeJson;
                for (int i = 0; i < arr.length(); i++) {
                    themeJson = arr.getJSONObject(i);
                    themeJson.optString("theme_preview");

                    themeJson.optString("package_name");
                }
                // Sent only after the new config file and version have been saved.
                Intent broadcast = new Intent();
                broadcast.setAction(ThemeOnlineView.ACTION_UNINSTALLED_THEME);
                this.getApplication().sendBroadcast(broadcast);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
