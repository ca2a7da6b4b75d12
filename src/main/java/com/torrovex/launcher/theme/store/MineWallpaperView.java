/*
 * Shows the user's saved wallpaper thumbnails in a grid backed by MineWallpaperAdapter, which
 * reads this view's list, mContext and mPlaceholderDrawable. onCreate must run first: it registers
 * a broadcast receiver, starts a background thread that copies wallpapers from installed theme
 * packages into a cache folder, loads the thumbnail list and wires the grid listeners. Tapping the
 * first cell opens the system image picker and tapping a thumbnail opens WallpaperSetActivity,
 * both with request code 1, and onActivityResult forwards picked images or finishes the host. A
 * long press offers to delete a wallpaper and its thumbnail.
 */
package com.torrovex.launcher.theme.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.beans.ThemeDataBeans;
import com.torrovex.launcher.theme.store.util.IOUtil;
import com.torrovex.launcher.theme.store.util.WallpaperUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MineWallpaperView extends TabView {

	/**
	 * Thumbnail file paths, replaced wholesale after installs and deletions.
	 */
	List list;
	Activity mContext;
	MineWallpaperAdapter adapter;
	ColorDrawable mPlaceholderDrawable;
	private GridView grid;
	
	/**
	 * Reloads the thumbnail list on the first theme install/update broadcast, then unregisters
	 * itself and nulls the field so onDestroy does not unregister it again.
	 */
	BroadcastReceiver themeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			list = WallpaperUtil.listAllWallPaperThumbFileName();
			adapter.notifyDataSetChanged();
			
			mContext.unregisterReceiver(themeReceiver);
			themeReceiver = null;
		}
	};

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// id is the adapter's item id, which equals the position, so 0 is the picker cell.
			if (id == 0) {
				// From API 19 on, except when Build.BRAND equals the string checked here, the
				// document picker is used; otherwise ACTION_GET_CONTENT. Both allow several
				// images, which onActivityResult handles.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !TextUtils.equals("Xiaomi",Build.BRAND)) {
					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					mContext.startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					mContext.startActivityForResult(intent, 1);
				}
			} else {
				Intent intent = new Intent(getContext(), WallpaperSetActivity.class);
				// The position is shifted by one to skip the picker cell.
				intent.setData(Uri.fromFile(new File((String) list.get(position - 1))));
				mContext.startActivityForResult(intent, 1);
			}
		}
	};

	private AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
			// The picker cell offers no delete; true is returned either way, so the long press
			// counts as handled.
			if (id != 0) {
				final AlertDialog dialog = new AlertDialog.Builder(mContext)
						.create();
				dialog.setTitle("deletewallpaper");
				dialog.setButton("delete", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						// The adapter set the tag to the thumbnail name without ".png", so it
						// names both the full wallpaper and its thumbnail; the list is then
						// reloaded so the grid drops that cell.
						String tag = view.getTag().toString();
						WallpaperUtil.deleteWallpaper(tag + ".jpg");
						WallpaperUtil.deleteWallpaperThumb(tag + ".png");
						list = WallpaperUtil.listAllWallPaperThumbFileName();
						adapter.notifyDataSetChanged();
						dialog.cancel();
					}
				});
				dialog.show();
			}
			return true;
		}
	};

	public MineWallpaperView(Context context) {
		super(context);
		// The cast requires an Activity context, because this view starts activities for results
		// and finishes its host.
		mContext = (Activity) context;
		init();
	}

	public MineWallpaperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (Activity) context;
		init();
	}

	public MineWallpaperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = (Activity) context;
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.mine_wallpaper_view, this, true);
	}
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// A result carrying order=finish closes the host activity instead of opening
				// anything.
				if (data.getStringExtra("order") != null && data.getStringExtra("order").equals("finish")) {
					mContext.finish();
				} else if (data.getData() != null) {
					Intent intent = new Intent(mContext, WallpaperSetActivity.class);
					intent.setData(data.getData());
					mContext.startActivityForResult(intent, 1);
				} else if ((data.getData() == null && data.getClipData() != null)) {
					// The first picked image opens.
					Intent intent = new Intent(mContext, WallpaperSetActivity.class);
					intent.setData(data.getClipData().getItemAt(0).getUri());
					mContext.startActivityForResult(intent, 1);
				}
				
				// For request code 1 with RESULT_OK, super runs only when data is non-null.
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter mThemeFilter = new IntentFilter("action_theme_install_update");
		// Unregistered either by the receiver itself after its first broadcast or in onDestroy.
		mContext.registerReceiver(themeReceiver, mThemeFilter);
		
		// The theme scan and the wallpaper copy run off the UI thread, concurrently with the rest
		// of onCreate.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadThemeInner();
			}
		}).start();
		

		// The list and the placeholder are set before the adapter is attached, because its
		// getCount and getView read them.
		list = WallpaperUtil.listAllWallPaperThumbFileName();
		mPlaceholderDrawable = new ColorDrawable(Color.parseColor("#55666666"));
		grid = (GridView) findViewById(R.id.photo_grid);
		adapter = new MineWallpaperAdapter(this);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(listener);
		grid.setOnItemLongClickListener(longListener);
	}


    List mInstallThemeList;
    
    // Collects installed third-party themes and caches their wallpapers
    private void loadThemeInner() {
        // An existing list is cleared so that a rerun starts from empty.
        if (mInstallThemeList != null) {
            mInstallThemeList.clear();
        } else {
            mInstallThemeList = new ArrayList<ThemeDataBeans>();
        }
        try {
            PackageManager pkgManager = mContext.getPackageManager();
            Intent intent = new Intent("com.gau.go.launcherex.theme");
            // Five lookups cover three theme actions and two MAIN categories; addDataByInfos skips
            // packages already collected, so a package that answers several of them appears once.
            List infos = pkgManager.queryIntentActivities(intent, 0);
            addDataByInfos(pkgManager, infos);
            intent = new Intent("org.adw.launcher.THEMES");
            infos = pkgManager.queryIntentActivities(intent, 0);
            addDataByInfos(pkgManager, infos);
            intent = new Intent("com.oplus.launcher.themes");
            infos = pkgManager.queryIntentActivities(intent, 0);
            addDataByInfos(pkgManager, infos);

            Intent intentFede = new Intent("android.intent.action.MAIN");
            intentFede.addCategory("com.fede.launcher.THEME_ICONPACK");
            infos = pkgManager.queryIntentActivities(intentFede, 0);
            addDataByInfos(pkgManager, infos);

            Intent intentNova = new Intent("android.intent.action.MAIN");
            intentNova.addCategory("com.anddoes.launcher.THEME");
            infos = pkgManager.queryIntentActivities(intentNova, 0);
            addDataByInfos(pkgManager, infos);

        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }

        // Errors and OutOfMemoryError from the queries are swallowed, so themes collected before a
        // failure are still cached here, one file each.
        for (ThemeDataBeans themeDataBeans : (List<ThemeDataBeans>) mInstallThemeList) {
        	saveThemeWallpaperToCache(themeDataBeans);
        }
    }

    final void addDataByInfos(final PackageManager pkgManager, final List infos) {
        for (int i = 0; i < infos.size(); ++i) {
            ResolveInfo info = (ResolveInfo) infos.get(i);
            String packageName = info.activityInfo.packageName;
            if (isInstalledTheme(packageName)) {
                continue;
            }
            ThemeDataBeans dataBeans = new ThemeDataBeans();
            dataBeans.mThemeName = info.activityInfo.loadLabel(pkgManager).toString();
            dataBeans.mThemePackageName = info.activityInfo.packageName;
            // The cache file name is the theme's label plus ".jpg", placed under the Cache folder
            // of WallpaperUtil.Path.
            dataBeans.mImgFilePath = WallpaperUtil.Path + "Cache/" + dataBeans.mThemeName + ".jpg";
            mInstallThemeList.add(dataBeans);
        }
    }

    protected final boolean isInstalledTheme(final String pkgName) {
        // Returns true when pkgName is already in mInstallThemeList, whichever query found it.
        for (int i = 0; i < mInstallThemeList.size(); ++i) {
            ThemeDataBeans dataBeans = (ThemeDataBeans) mInstallThemeList.get(i);
            if (TextUtils.equals(dataBeans.mThemePackageName, pkgName)) {
                return true;
            }
        }
        return false;
    }
    
    final boolean saveThemeWallpaperToCache(ThemeDataBeans dataBeans) {
        InputStream is = null;
        OutputStream os = null;
        OutputStream outputStream = null;
        boolean bRet = false;
        int defWallpaperResId;
        int imgResId;
        try {
            File imgFile = new File(dataBeans.mImgFilePath);
            File cacheDir = new File(WallpaperUtil.Path + "Cache/");
            // The file is written only when its canonical path lies inside the Cache folder; a
            // label whose path segments resolve elsewhere returns false.
            if (!imgFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                return bRet;
            }
            // Reads the theme package's own resources: its string "theme_wallpaper" names a
            // drawable whose raw bytes are copied, and a missing string or drawable returns false.
            Context context = mContext.createPackageContext(dataBeans.mThemePackageName, Context.CONTEXT_IGNORE_SECURITY);
            Resources res = context.getResources();
            defWallpaperResId = res.getIdentifier("theme_wallpaper", "string", dataBeans.mThemePackageName);
            if (defWallpaperResId <= 0) {
                return bRet;
            }
            String theme = res.getString(defWallpaperResId);
            imgResId = res.getIdentifier(theme, "drawable", dataBeans.mThemePackageName);
            if (imgResId <= 0) {
                return bRet;
            }

            is = res.openRawResource(imgResId);
            outputStream = new FileOutputStream(imgFile);
            os = new BufferedOutputStream(outputStream);
            
            // Both loops copy one byte per read; the second runs to end of stream, so the whole
            // resource is written whatever available() reports.
            while(is.available() >= 1024){
            	os.write(is.read());
            }
            int read;
            while ((read = is.read()) != -1) {
				os.write(read);
			}
            bRet = true;
       } catch (Exception e) {
            // Any exception, including a failed package lookup or file write, is printed and
            // leaves the result false.
            e.printStackTrace();
        } finally {
            // os wraps outputStream and is closed first, so buffered bytes reach the file before
            // the raw stream closes.
            IOUtil.close(is);
            IOUtil.close(os);
            IOUtil.close(outputStream);
        }

        return bRet;
    }

    @Override
    protected final void onDestroy() {
    	super.onDestroy();
    	// Skipped when the receiver already unregistered itself after a broadcast.
    	if(themeReceiver!=null){
    		mContext.unregisterReceiver(themeReceiver);
    		themeReceiver = null;
    	}
    }
    
}
