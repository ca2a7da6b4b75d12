/*
 * Shows locally stored wallpaper thumbnails in a grid whose first cell opens the system image
 * picker. Tapping a thumbnail opens WallpaperSetActivity for that file, and a long press offers to
 * delete the wallpaper and its thumbnail. onCreate registers a one-shot receiver that reloads the
 * thumbnail list when "action_theme_install_update" arrives. It also starts a background thread
 * that gathers installed theme packages from several launcher theme intents into mInstallThemeList
 * and copies each theme's wallpaper drawable into the Cache folder. Picker and setter results both
 * return through onActivityResult under request code 1.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.launcher.oreo.R;
import com.torrovex.launcher.theme.store.beans.ThemeDataBeans;
import com.torrovex.launcher.theme.store.config.Config;
import com.torrovex.launcher.theme.store.util.IOUtil;
import com.torrovex.launcher.theme.store.util.WallpaperUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WallpaperLocalView extends TabView {
	
	/**
	 * The constructors cast the context to Activity, so this view can only be inflated inside an
	 * Activity.
	 */
	Activity mContext;
	WallpaperAdapter adapter;
	
	private GridView grid;
	/**
	 * Holds ThemeDataBeans and is filled only by the background thread started in onCreate.
	 */
	List mInstallThemeList;
	/**
	 * Thumbnail file paths, where grid position p shows list.get(p - 1) because position 0 is the
	 * chooser cell.
	 */
	List list;
	ColorDrawable mPlaceholderDrawable;
	
	/**
	 * One-shot receiver that unregisters itself after the first broadcast and nulls the field, so
	 * onDestroy does not unregister it a second time, which would throw IllegalArgumentException.
	 */
	BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            list = WallpaperUtil.listAllWallPaperThumbFileName();
            adapter.notifyDataSetChanged();
            mContext.unregisterReceiver(themeReceiver);
            themeReceiver = null;
        }
    };

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// getItemId returns the position, so id 0 is always the chooser cell.
			if(id == 0) {
				// First item opens the system image picker
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && !TextUtils.equals("Xiaomi", android.os.Build.BRAND)) {
		            // On API 19 and later, on any brand other than "Xiaomi", the document picker
		            // is used, and otherwise ACTION_GET_CONTENT is used; both allow several images
		            // and use request code 1.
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
	            // Shifts by one for the chooser cell: position 3 opens list.get(2).
	            Intent itent = new Intent(getContext(), WallpaperSetActivity.class);
	            itent.setData(Uri.fromFile(new File((String)list.get(position-1))));
	            mContext.startActivityForResult(itent, 1);
			}
		}
	};
	
	private AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView parent,final View view,int position,long id) {
			// The chooser cell cannot be deleted.
			if(id != 0) {
				final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
				dialog.setTitle( "deletewallpaper");
				dialog.setButton("delete", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The tag is the thumbnail name without ".png", as set in
						// setWallpaperItemView; "abc.png" gives "abc", which deletes "abc.jpg" and
						// "abc.png".
						String name = view.getTag().toString();
						WallpaperUtil.deleteWallpaper(name+".jpg");
						WallpaperUtil.deleteWallpaperThumb(name+".png");
						// Reloading the list makes getCount shrink before the grid redraws.
						list = WallpaperUtil.listAllWallPaperThumbFileName();
			            adapter.notifyDataSetChanged();
						dialog.cancel();
					}
				}); 
				dialog.show();
			}
			// Returns true even for the chooser cell, so the long press is consumed.
			return true;
		}
	};

	public WallpaperLocalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = (Activity) context;
		init();
	}

	public WallpaperLocalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (Activity) context;
		init();
	}
	
	/**
	 * Inflates with attachToRoot true, so the layout's views become children of this view and
	 * photo_grid can be found in onCreate.
	 */
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.play_wallpaper_online_view, this,true);
	}
	
	final class WallpaperAdapter extends BaseAdapter{

	    int wallpaperColumn = getContext().getResources().getInteger(R.integer.theme_gire_wallpaper_column);
		/**
		 * Splits the screen width into columns with (columns + 1) gaps of 10dp. For example, width
		 * 1080, density 3 and 3 columns give (1080 - 120) / 3 = 320, and a height of 256.
		 */
		int widthSize = (int) ((Config.widthPixels - (wallpaperColumn + 1) * 10 * Config.density) / wallpaperColumn);
		int heightSize = (int) (widthSize * 0.8f);

		@Override
		public int getCount() {
			// Adds one for the chooser cell; list must be set before the adapter is attached,
			// which onCreate does.
			return list.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are told apart by their root id, and a view of the wrong kind is
			// replaced by a fresh inflation of the right layout.
			if (convertView == null) {
				if(position == 0) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.play_wallpaper_choose_item, parent, false);
				} else {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.play_wallpaper_item, parent, false);
				}
				convertView.getLayoutParams().height = heightSize;
			}else if(position == 0){
				if(convertView.getId() != R.id.local_wallpaper_choose_item) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.play_wallpaper_choose_item, parent, false);
					convertView.getLayoutParams().height = heightSize;
				}
			}else if (convertView.getId() != R.id.local_wallpaper_item) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.play_wallpaper_item, parent, false);
				convertView.getLayoutParams().height = heightSize;
			}

			// A false result means either the chooser cell, which is returned as is, or a view
			// lacking the wallpaperitem image, which is re-inflated and bound again.
			if (!setWallpaperItemView(convertView, position)) {
				if(position == 0)return convertView;
				convertView = LayoutInflater.from(mContext).inflate(R.layout.play_wallpaper_item, parent, false);
				convertView.getLayoutParams().height = heightSize;
				setWallpaperItemView(convertView, position);
		    }
			return convertView;
		}
		
		private boolean setWallpaperItemView(View convertView,int position) {
			if (position == 0) {
				return false;
			} else {
				ImageView wallpaperImgView = (ImageView) convertView.findViewById(R.id.wallpaperitem);
				if (wallpaperImgView != null) {
					// Picasso decodes the thumbnail at cell size with centre crop and shows the
					// translucent grey placeholder while loading.
					Picasso.with(mContext).load(Uri.fromFile(new File((String) list.get(position-1))))
							.resize(widthSize, heightSize).centerCrop().placeholder(mPlaceholderDrawable).into(wallpaperImgView);
					convertView.setTag(new File((String) list.get(position-1)).getName().replace(".png", ""));
					return true;
				}
			}
			return false;
		}
	};
	
	/**
	 * Skips any package already in mInstallThemeList, so a theme matched by several intents is
	 * added once.
	 */
	final void addDataByInfos(PackageManager pm, List apps) {
		for (int i = 0; i < apps.size(); i++) {
			ResolveInfo resolveInfo = (ResolveInfo) apps.get(i);
			String packageName = resolveInfo.activityInfo.packageName;
			boolean exit = false;
			for (Object item : mInstallThemeList) {
				if (TextUtils.equals(((ThemeDataBeans) item).mThemePackageName, packageName)) {
					exit = true;
					break;
				}
			}
			if (!exit) {
				ThemeDataBeans theme = new ThemeDataBeans();
				
				String temp = resolveInfo.activityInfo.loadLabel(pm).toString();
				theme.mThemeName = temp;
				theme.mThemePackageName = resolveInfo.activityInfo.packageName;
				// The app label becomes the cache file name, which is why
				// saveThemeWallpaperToCache checks that the path stays inside the Cache folder.
				theme.mImgFilePath = WallpaperUtil.Path + "Cache/" + theme.mThemeName + ".jpg";
	            
				this.mInstallThemeList.add(theme);
			}
		}
	}
	
	// Copies the wallpaper drawable named by the theme's "theme_wallpaper" string into the cache file
	final boolean saveThemeWallpaperToCache(ThemeDataBeans theme) {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		OutputStream saveFile = null;
		boolean result = true;
		try {
			File saveTarget = new File(theme.mImgFilePath);
			// Refuses a target that resolves outside the Cache folder, such as one whose label
			// contains "../".
			if (!isInCacheFolder(saveTarget)) {
				return false;
			}
			// Opens the theme package's resources; a missing package throws, which the catch turns
			// into false.
			Context cx = mContext.createPackageContext(theme.mThemePackageName, Context.CONTEXT_IGNORE_SECURITY);
			Resources resources = cx.getResources();
			// Two-step lookup: the string "theme_wallpaper" names a drawable, which is then
			// resolved; getIdentifier returns 0 when a name is missing.
			int id = resources.getIdentifier("theme_wallpaper", "string", theme.mThemePackageName);
			if (id > 0) {
				String drawableName = resources.getString(id);
				id = resources.getIdentifier(drawableName, "drawable", theme.mThemePackageName);
				if (id > 0) {
					inputStream = resources.openRawResource(id);
					saveFile = new FileOutputStream(saveTarget);
					outputStream = new BufferedOutputStream(saveFile);

					// Both loops copy one byte at a time: the first while at least 1024 bytes are
					// reported available, the second until read returns -1.
					while (inputStream.available() >= 1024) {
						outputStream.write(inputStream.read());
					}

					int ava;
					while ( (ava = inputStream.read()) != -1) {
						outputStream.write(ava);
					}
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			// The buffered stream is closed before the file stream it wraps, so buffered bytes are
			// flushed first.
			IOUtil.close(inputStream);
			IOUtil.close(outputStream);
			IOUtil.close(saveFile);
		}
		return result;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, and the trailing separator stops
	 * "/x/CacheOld/a.jpg" from matching "/x/Cache".
	 */
	private static boolean isInCacheFolder(File file) throws java.io.IOException {
		String cacheDir = new File(WallpaperUtil.Path + "Cache/").getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(cacheDir.endsWith(File.separator) ? cacheDir : cacheDir + File.separator);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext.registerReceiver(themeReceiver, new IntentFilter("action_theme_install_update"));
		// Collects and caches theme wallpapers off the UI thread, resetting the list on each run.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
		        if (mInstallThemeList != null) {
		        	mInstallThemeList.clear();
		        } else {
		        	mInstallThemeList = new ArrayList<ThemeDataBeans>();
		        }
		        try {
		            PackageManager pm = mContext.getPackageManager();

		            // Five sources are queried: three by action, two by ACTION_MAIN plus a
		            // category.
		            List apps = pm.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), 0);
		            addDataByInfos(pm, apps);

		            apps = pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), 0);
		            addDataByInfos(pm, apps);

		            apps = pm.queryIntentActivities(new Intent("com.oplus.launcher.themes"), 0);
		            addDataByInfos(pm, apps);

		            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		            mainIntent.addCategory("com.fede.launcher.THEME_ICONPACK");
		            apps = pm.queryIntentActivities(mainIntent, 0);
		            addDataByInfos(pm, apps);

		            mainIntent = new Intent(Intent.ACTION_MAIN);
		            mainIntent.addCategory("com.anddoes.launcher.THEME");
		            apps = pm.queryIntentActivities(mainIntent, 0);
		            addDataByInfos(pm, apps);
		        } catch (Exception e) {
		        } catch (OutOfMemoryError e) {
		        }
		        
		        // Exceptions and OutOfMemoryError from the queries are swallowed, and whatever was
		        // gathered before the failure is still cached.
		        Iterator it = mInstallThemeList.iterator();
		        while ( it.hasNext()) {
		        	ThemeDataBeans theme = (ThemeDataBeans) it.next();
		        	saveThemeWallpaperToCache(theme);
		        }
			}
		}).start();
		
		// Loaded before the adapter is created, because getCount dereferences list.
		list = WallpaperUtil.listAllWallPaperThumbFileName();
		mPlaceholderDrawable = new ColorDrawable(Color.parseColor("#55666666"));
		grid = (GridView)findViewById(R.id.photo_grid);
		
        adapter = new WallpaperAdapter();
        
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(listener);
        grid.setOnItemLongClickListener(longListener);
        
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is shared by the picker and WallpaperSetActivity.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK){
			if(data==null)
				return;
			// A result carrying order "finish" closes the hosting activity.
			if(data.getStringExtra("order") !=null && data.getStringExtra("order").equals("finish")) {
				mContext.finish();
			} else if (data.getData() != null) {
				Intent itent = new Intent(mContext, WallpaperSetActivity.class);
				itent.setData(data.getData());
				mContext.startActivityForResult(itent, 1);
			} else if(data.getData() == null && data.getClipData() != null) {
				// The first picked image opens.
				Intent itent = new Intent(mContext, WallpaperSetActivity.class);
				itent.setData(data.getClipData().getItemAt(0).getUri());
				mContext.startActivityForResult(itent, 1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// The field is null if the broadcast already unregistered the receiver.
		if (themeReceiver != null) {
			mContext.unregisterReceiver(themeReceiver);
			themeReceiver = null;
		}
	}
}
