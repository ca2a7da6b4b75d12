/*
 * Dispatches broadcasts to the Launcher passed at construction, choosing one branch per intent
 * through an else-if chain. A theme broadcast stores the theme package, file and name and then
 * reloads icons. Package-scheme intents update apps. Other actions refresh a shortcut, register
 * call/SMS or badge listeners, update one badge, show the drag layer again, schedule a dialog, or
 * start several services. Two of these actions are built from the launcher's own package name plus
 * a suffix.
 */
package com.torrovex.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.charging.model.MobiOfferService;
import com.lib.ch.ChargingVersionService;
import com.torrovex.ad.ClearAdDialogActivity;
import com.torrovex.ad.l;
import com.torrovex.ad.r;
import com.torrovex.launcher.setting.data.SettingData;
import com.torrovex.launcher.theme.ThemeUtil;
import com.torrovex.launcher.theme.store.util.LogUtil;

final class LauncherActionReceiver extends BroadcastReceiver {

	final Launcher launcher;

	LauncherActionReceiver(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		// TextUtils.equals accepts a null action, and this test comes first, so a theme broadcast
		// is handled here before the scheme check.
		if (TextUtils.equals(intentAction, "aosp.ACTION_APPLY_THEME")) {
			String themePackageName = intent.getStringExtra("EXTRA_THEME_PKG");
			String themeName = intent.getStringExtra("EXTRA_THEME_NAME");
			String themeFileName = intent.getStringExtra("EXTRA_THEME_FILE_NAME");
			// The three extras are stored first, then icons are reloaded once; a missing extra
			// arrives as null and is passed on unchanged.
			ThemeUtil.setThemePackageName(this.launcher, themePackageName);
			ThemeUtil.setThemeFileName(context, themeFileName);
			ThemeUtil.setThemeAppName(this.launcher, themeName);
			Launcher.reloadIcons(this.launcher);
		} else if ("package".equals(intent.getScheme())) {
			// Any intent with the package scheme lands here whatever its action, because this test
			// comes before every later action comparison.
			this.launcher.updatePackage(intent);
		} else if (intentAction.equals("com.launcher.oreo_editinfo_action")) {
			this.launcher.refreshBubbleTextView(intent);
		} else if (intentAction
				.equals("com.launcher.oreo.action_register_content_observer")) {
			// The observer is registered first, then the counts are sent once with false.
			this.launcher.registerCallAndSMSObserver();
			Launcher.sendCallAndSmsCounts(this.launcher, false);
		} else if (intentAction
				.equals("com.launcher.oreo.action_register_notification_listener")) {
			this.launcher.registerBadgeListener();
		} else if (TextUtils.equals(
				"com.launcher.oreo.ACTION_UPDATE_UNREAD", intentAction)) {
			String componentName = intent.getStringExtra("extra_component_name");
			// The component name extra may be null and is handed to updateBadge as is.
			Launcher.updateBadge(this.launcher, componentName);
		} else if (intentAction.equals("quick_setting_destroy")) {
			// The drag layer is shown again only if it exists, is GONE and the first-run welcome is
			// not showing.
			if (this.launcher.mDragLayer != null
					&& this.launcher.mDragLayer.getVisibility() == View.GONE
					&& !SettingData
							.getIsFirstRunWelcome(this.launcher)) {
				this.launcher.mDragLayer.setVisibility(View.VISIBLE);
			}
		} else if (intentAction.equals(this.launcher.getPackageName()
				+ ".SHOW_UNLOCK_SCREEN_AD_DIALOG.ACTION")) {
			// The dialog is posted 1000 ms later on the launcher handler, so focus is checked when
			// the runnable runs, not when the broadcast arrives.
			this.launcher.mHandler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					// Only show the dialog while the launcher still has focus
					if (launcher.mHasFocus) {
						ClearAdDialogActivity.a(launcher);
					}
				}
			}, 1000L);
		} else if (intentAction.equals(this.launcher.getPackageName()
				+ ".UPDATE_DESKTOP_DRAWER_AD.ACTION")) {
			// Each of the first two service calls has its own guard, while the l and r calls that
			// follow run every time.
			if (MobiOfferService.c(this.launcher.getApplicationContext())) {
				MobiOfferService.a(
						this.launcher.getApplicationContext(),
						MobiOfferService.f(this.launcher));
			}
			if (ChargingVersionService
					.isLoadVersionData(context)) {
				ChargingVersionService.startService(context);
			}
			l.a(this.launcher.getApplicationContext())
					.a();
			r.a(this.launcher.getApplicationContext()).a();
		} else if (TextUtils.equals(intentAction,
				"com.launcher.oreo.wallpaper_save_w_h_ACTION")) {
			// An exception from either wallpaper call is printed and logged, and onReceive still
			// returns normally.
			try {
				this.launcher.mWorkspace.mWallpaperManager
						.getDrawable();
				this.launcher.mWorkspace.mWallpaperManager.forgetLoadedWallpaper();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.showLog(e);
			}
		}
	}
}
