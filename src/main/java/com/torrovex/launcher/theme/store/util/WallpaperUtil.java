/*
 * Keeps wallpaper images, PNG thumbnails and an online config under FileUtil's base path, in
 * thumb/, Net/ and Cache/ subfolders that initDir creates. readWallpaper opens a content, file,
 * asset or http URI as a stream paired with its HTTP connection, and copyWallpaper drains that
 * pair into the folder and closes both. The config is saved and read back as text, and its JSON is
 * parsed into wallpaper beans and a version number. The writers expect initDir to have run: with a
 * missing folder the FileOutputStream constructor throws and the error is only printed.
 */
package com.torrovex.launcher.theme.store.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Pair;

import com.torrovex.launcher.theme.ThemeUtil;
import com.torrovex.launcher.theme.store.beans.WallapaperDataBeans;
import com.torrovex.launcher.theme.store.config.Config;
import com.torrovex.launcher.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WallpaperUtil {
    /**
     * Path ends with a slash, so other locations append a relative name such as "thumb/" directly.
     */
    public static String Path = FileUtil.getBasePath() + "/wallpaper/";
    public static String CONFIG_PATH = Path + "/wallpaper_cfg_new";

    /**
     * A file under 2 KB is deleted and reported missing. The cast to int applies to file.length()
     * before the division, so 1500 bytes gives 1 and is deleted, while 2048 bytes gives 2 and is
     * kept. A missing file has length 0 but is not deleted.
     */
    public static boolean NetWallpaperThumbExists(String uri) {
        File file = new File(uri);
        int KbSize = (int) file.length() / 1024;
        if (file.exists() && KbSize <= 1){
            file.delete();
        }
        return  file.exists();
    }


    public static void copyWallpaper(Context context, Uri resUri, String dest) {
        InputStream inputStream = null;
        FileOutputStream out = null;

        // pair.first is null when opening failed. The read below then throws, and the catch
        // removes the empty file just created.
        Pair pair = readWallpaper(context, resUri);
        inputStream = (InputStream) pair.first;
        HttpURLConnection httpURLConnection = null;
        try {

            File file = new File(Path + dest);
            if (!file.exists()) {
                out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[2048];
                // read returns -1 at end of stream, which ends the loop, and each pass writes only
                // the len bytes read.
                while ((len = inputStream.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A copy that failed partway leaves no file, so a later call copies again.
            if (out != null) {
                IOUtil.close(out);
                new File(Path + dest).delete();
            }
        } finally {
            IOUtil.close(out);
            IOUtil.close(inputStream);
        }
        // The connection is set only for http sources, and it is disconnected after the finally
        // block has closed its stream.
        httpURLConnection = (HttpURLConnection) pair.second;
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
    }

    /**
     * Writes a PNG into Net/, the folder getOnLineWallpaperUri builds thumb paths in, and leaves
     * an existing file untouched. A null bitmap still opens the stream, leaving an empty file that
     * NetWallpaperThumbExists later deletes as under 2 KB.
     */
    public static void createNetWallpaperThumb(Bitmap bitmap, String netUrl) {
        FileOutputStream out = null;
        try {
            File file = new File(Path + "Net/" + netUrl);
            if (!file.exists()) {
                out = new FileOutputStream(file);
                // The compressed rate of PNG doesn't work
                if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    out.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtil.close(out);
        }
    }


    /**
     * Same as createNetWallpaperThumb but into thumb/. The bitmap must be non-null, since compress
     * is called on it directly and any exception is only printed.
     */
    public static void createWallpaperThumb(Bitmap bitmap, String filename) {
        FileOutputStream out = null;
        try {
            File file = new File(Path + "thumb/" + filename);
            if (!file.exists()) {
                out = new FileOutputStream(file);
                // The compressed rate of PNG doesn't work
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    out.flush();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtil.close(out);
        }
    }

    public static void deleteWallpaper(String filename) {
        new File(Path + filename).delete();
    }

    public static void deleteWallpaperThumb(String name) {
        new File(Path + "thumb/" + name).delete();
    }

    public static boolean exists(String filename) {
        File file = new File(Path + filename);
        return file.exists();
    }

    /**
     * The first decode fills only outWidth and outHeight. The second decodes pixels with a sample
     * size derived from them.
     */
    public static Bitmap getBitmapThumbForFileName(String filePathName) {
        BitmapFactory.Options optionsSrc = new BitmapFactory.Options();
        optionsSrc.inJustDecodeBounds = true; // just to check bounds
        BitmapFactory.decodeFile(filePathName, optionsSrc);


        final int height = optionsSrc.outHeight;
        final int width = optionsSrc.outWidth;
        // Height is divided by 150 and width by 180 density-scaled pixels, and the larger ratio
        // wins. For 1920 by 1080 at density 2, 1080/300 is 3.6 and 1920/360 is 5.33, so
        // inSampleSize is 5. BitmapFactory rounds that down to the power of two 4, and ratios
        // under 1 truncate to 0, which it treats as 1.
        float scaleSrcWidth = height / (150 * Config.density);
        float scaleSrcHeight = width / (180 * Config.density);
        optionsSrc.inSampleSize = (int) Math.max(scaleSrcWidth, scaleSrcHeight);
        optionsSrc.inJustDecodeBounds = false;//just decode
        return BitmapFactory.decodeFile(filePathName, optionsSrc);
    }

    /**
     * Resolves a URI to a path. File and http URIs give their path part, content URIs are looked
     * up in MediaStore's DATA column, and other schemes give null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
            public static String getFilePathForUri(Context context, Uri uri) {
        String filePath = null;

        if (uri == null) {
            throw new IllegalArgumentException("Uri cannot be empty");
        }
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                String url = DocumentsContract.getDocumentId(uri);
                // The second colon-separated part of the document id is used as the image _ID, so
                // "image:42" queries row 42. The id must contain a colon.
                final String id = url.split(":")[1];
                final String []selectionArgs = new String[]{id};
                final String[] proj = new String[]{MediaStore.Images.Media.DATA};
                final String selection = MediaStore.Images.Media._ID + "=?";
                Cursor metaCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        proj, selection, selectionArgs, null);

                // With no matching row the result is an empty string rather than null.
                filePath = "";
                final int column_index = metaCursor.getColumnIndex(proj[0]);
                if (metaCursor.moveToFirst()) {
                    filePath = metaCursor.getString(column_index);
                }
                metaCursor.close();
            } else {
                // Other content URIs are queried directly, and getColumnIndexOrThrow throws if the
                // provider has no _data column.
                String[] proj = new String[]{ MediaStore.Images.Media.DATA };
                Cursor metaCursor = context.getContentResolver().query(uri, proj, null, null, null);

                // Get the column index of MediaStore.Images.Media.DATA
                int columnIndex = metaCursor.getColumnIndexOrThrow("_data");

                // Get the current value of the column
                metaCursor.moveToFirst();
                filePath = metaCursor.getString(columnIndex);
                metaCursor.close();
            }
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            filePath = uri.getPath();
        } else if ("http".equals(scheme)) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * The result stays empty when the file is missing, and also when reading fails partway, since
     * it is assigned only after the whole file is read. Lines are joined without separators.
     */
    public static String getOnLineWallpaperConfig() {
        String result = "";
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(CONFIG_PATH);
        } catch (Exception e) {
            // a missing config file leaves the result empty
        }
        if (fileInputStream != null) {
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line);
                }
                result = buffer.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtil.close(fileInputStream);
            }
        }
        return result;
    }

    /**
     * The try wraps the whole loop, so the first JSONException, such as an entry without
     * wallpaper_name or category_name, ends parsing and returns the beans built so far. Optional
     * fields default to empty, 0 or false.
     */
    public static List getOnLineWallpaperUri(String config) {
        List reparseUris = new ArrayList();
        try {
            JSONObject jsonObject = new JSONObject(config);
            JSONArray wallpapers = jsonObject.getJSONArray("wallpapers");
            for (int i = 0; i < wallpapers.length(); i++) {
                WallapaperDataBeans bean = new WallapaperDataBeans();
                JSONObject wallpaper = wallpapers.getJSONObject(i);
                bean.WallpaperName = wallpaper.getString("wallpaper_name");
                bean.WallpaperUri = wallpaper.optString("wallpaper_url");
                bean.WallpaperThumbUri = wallpaper.optString("wallpaper_preview_url");
                // The thumb file name is the text between the last "/" and the last "." of the raw
                // preview URL. For example, ".../b123.jpg" gives "b123" and the path Net/b123.png.
                // With no dot after the slash it is the whole last segment.
                int index = bean.WallpaperThumbUri.lastIndexOf("/") + 1;
                int leng = bean.WallpaperThumbUri.lastIndexOf(".") + 0;
                String filename = null;
                // A dot before the last slash is ignored, so "a.b/c" has index 4 and leng 1 and
                // gives "c".
                if (index <= leng) {
                    filename = bean.WallpaperThumbUri.substring(index, leng);
                } else {
                    filename = bean.WallpaperThumbUri.substring(index);
                }
                // Encoding happens after the file name is taken, so the thumb path uses the raw
                // name.
                bean.WallpaperUri = ThemeUtil.encodeUrl(bean.WallpaperUri);
                bean.WallpaperThumbUri =  ThemeUtil.encodeUrl(bean.WallpaperThumbUri);
                bean.WallpaperThumbPath = Path + "Net/" + filename + ".png";
                bean.describtion = wallpaper.optString("describtion");
                bean.stat = wallpaper.optInt("stat");
                bean.isFress = wallpaper.optBoolean("isfress");
                //get category info
                JSONArray category_name = wallpaper.getJSONArray("category_name");
                bean.WallpaperCategory = (String) category_name.get(0);
                // An underscore marks a latest entry, which needs at least three parts with an
                // integer second part. For example, "new_3_Nature" gives CategoryIndex 3 and
                // CategoryName "Nature".
                if (bean.WallpaperCategory.contains("_")) {
                    String[] cateInfos = bean.WallpaperCategory.split("_");
                    bean.isLatest = true;
                    bean.CategoryIndex = Integer.parseInt(cateInfos[1]);
                    bean.CategoryName = cateInfos[2];
                } else {
                    bean.isLatest = false;
                    bean.CategoryName = bean.WallpaperCategory;
                    bean.CategoryIndex = 0;
                }

                reparseUris.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reparseUris;
    }

    /**
     * Returns 0 when the text is not JSON or lacks config_version, so failure and a version of 0
     * look alike.
     */
    public static int getOnLineWallpaperVersions(String config) {
        int result = 0;
        try {
            JSONObject jsonObject = new JSONObject(config);
            result = jsonObject.getInt("config_version");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void initDir() {
        File file = new File(Path);
        File thumbdir = new File(Path + "thumb/");
        File netdir = new File(Path + "Net/");
        File cachedir = new File(Path + "Cache/");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!thumbdir.exists()) {
            thumbdir.mkdirs();
        }
        if (!netdir.exists()) {
            netdir.mkdirs();
        }
        if (!cachedir.exists()) {
            cachedir.mkdirs();
        }
    }

    /**
     * Returns full paths of the entries in thumb/. The list is empty when the folder is missing or
     * list returns null on error.
     */
    public static List listAllWallPaperThumbFileName() {
        File file = new File(Path + "thumb/");
        List content = new ArrayList();
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    content.add(Path + "thumb/" + children[i]);
                }
            }
        }
        return content;
    }

    /**
     * Opens the source without reading it. The connection is non-null only for http, and the
     * stream is null whenever opening failed, since errors are printed rather than thrown. The
     * caller must close the stream and disconnect, as copyWallpaper does.
     */
    public static Pair readWallpaper(Context context, Uri sourceUri) {
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        if (sourceUri == null) {
            throw new IllegalArgumentException("Uri cannot be empty");
        }
        String scheme = sourceUri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            try {
                inputStream = context.getContentResolver().openInputStream(sourceUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            List<String> pathSegments = sourceUri.getPathSegments();
            if (pathSegments != null && pathSegments.size() > 1 && "android_asset"
                    .equals(pathSegments.get(0))) {
                AssetManager assetManager = context.getAssets();
                StringBuilder assetPath = new StringBuilder();
                for (int i = 1; i < pathSegments.size(); i++) {
                    if (i > 1) {
                        assetPath.append("/");
                    }
                    assetPath.append(pathSegments.get(i));
                }
                try {
                    inputStream = assetManager.open(assetPath.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    inputStream = new FileInputStream(new File(sourceUri.getPath()));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if ("http".equals(scheme)) {
            try {
                // Only plain http reaches here, and other schemes return both values null.
                String urlString = sourceUri.toString();
                URL url = new URL(urlString);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoInput(true);
                // If connect or getInputStream throws, the pair holds the connection with a null
                // stream.
                httpURLConnection.setConnectTimeout(6000);
                httpURLConnection.connect();
                inputStream = httpURLConnection.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new Pair(inputStream, httpURLConnection);
    }

    /**
     * Overwrites the config file. getBytes uses the platform default charset, UTF-8 on Android,
     * which matches the UTF-8 reader in getOnLineWallpaperConfig.
     */
    public static void saveOnLineWallpaperConfig(String cfg) {
        try {
            File file = new File(CONFIG_PATH);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(cfg.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
