/*
 * Keeps a static instance for getContext and holds the app list and the dock icon and folder maps.
 * onCreate loads default preferences and configures the charging-version and offer services. It
 * then looks up its own process name by pid, so most service start-up runs only in the main
 * process or when that name cannot be found. The final com.charging.util.a call runs in every
 * process.
 */
package com.torrovex.launcher;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.b.a.b;
import com.charging.b.h;
import com.charging.model.MobiOfferService;
import com.charging.model.l;
import com.cloudtech.ads.core.CTService;
import com.example.search.e;
import com.lib.ch.ChargingVersionService;
import com.torrovex.launcher.recent.DrawerSortByFavoriteManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LauncherApplication extends Application implements e{

	/**
	 * Set in onCreate, so getContext returns null before then.
	 */
	static LauncherApplication mInstance;
	private ArrayList mApps;
	private Map mDockFolders;
	private Map mDockIcons;

	public LauncherApplication() {
		this.mDockIcons = new HashMap();
		this.mDockFolders = new HashMap();
		this.mApps = new ArrayList();
	}

	public static Context getContext() {
		return mInstance;
	}

	/**
	 * Returns the live list; transform refills this same object, so callers who keep it see later
	 * updates.
	 */
	@Override
	public final ArrayList getAllApps() {
		return this.mApps;
	}

	public final Map getDockFolders() {
		return this.mDockFolders;
	}

	public final Map getDockIcons() {
		return this.mDockIcons;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		mInstance = this;
		
		try {

			// A false return and a thrown exception both lead to the same b.a call with the same
			// message.
			if (!LauncherProvider.preSetDefaultPreferences(this)) {
				b.a(this, "获取launcher配置出错");
			}
		} catch (Exception e) {
			b.a(this, "获取launcher配置出错");
		}
		ChargingVersionService.setControlVersionUrl("https://cloud-config.example/oreo_o_cloud_cfg.txt");
		MobiOfferService.a("aosp", "YOUR_PLACEMENT_ID", "aosp_battery_charging",
				"YOUR_PLACEMENT_ID_T", "YOUR_PLACEMENT_ID_C", "YOUR_PLACEMENT_ID_O");
		// The own pid is matched against the running processes; if the list is null or no entry
		// matches, currentProcessName stays null.
		int myPid = android.os.Process.myPid();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		String currentProcessName = null;
		if (appProcesses != null) {
			
			for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
				
				if(appProcess.pid == myPid){
					
					currentProcessName = appProcess.processName;
					break;
				}
				
			}
			
		}
		// Services are only started in the main process (or when it cannot be determined)
		if (getPackageName().equals(currentProcessName)
				|| currentProcessName == null) {

			mInstance = this;

			if(ChargingVersionService.isLoadVersionData(mInstance)){

				ChargingVersionService.startService(mInstance);
			}
			if(MobiOfferService.c(mInstance)){

				MobiOfferService.a(mInstance, MobiOfferService.f(mInstance));
			}
			h.b(mInstance).a(mInstance);
			if (ChargingVersionService.isLoadFacebookReboot(mInstance)) {
				com.lib.facebookad.a.a(mInstance);
			}
			com.charging.model.a.a(mInstance);
			DrawerSortByFavoriteManager.getInstance(this);
			com.torrovex.ad.a.a(mInstance);
			
			// An empty key or "0" skips CTService.init; any other value is passed through.
			String sdkKey = ChargingVersionService.getWuGanYeahSDK(this);
	        if (!TextUtils.isEmpty(sdkKey) && !TextUtils.equals("0", sdkKey)) {

	            CTService.init(this, sdkKey);
	        }
	        
	        // Same rule as the SDK key: empty or "0" skips the call; otherwise the id is passed as
	        // the first and third argument, with an empty second.
	        final String boostId = ChargingVersionService.getYeahSDKBoostId(this);
	        if(!TextUtils.isEmpty(boostId) && !TextUtils.equals("0", boostId)){

		    	l.a(this).a(boostId, "", boostId);
	        }
		}
		com.charging.util.a.a(this.getApplicationContext());
	}

	/**
	 * The old map is cleared before the field is replaced, so anyone still holding it sees it
	 * emptied; the new map is kept by reference, not copied.
	 */
	public final void setDockFolders(Map map) {
		if (this.mDockFolders.size() != 0) {
			this.mDockFolders.clear();
		}
		this.mDockFolders = map;
	}

	public final void setDockIcons(Map map) {
		if (this.mDockIcons.size() != 0) {
			this.mDockIcons.clear();
		}
		this.mDockIcons = map;
	}

	/**
	 * Copies into the existing list instead of replacing it, so the reference from getAllApps
	 * stays current.
	 */
	public final void transform(ArrayList arrayList) {
		if (this.mApps != null) {
			this.mApps.clear();
			this.mApps.addAll(arrayList);
		}
	}
}
