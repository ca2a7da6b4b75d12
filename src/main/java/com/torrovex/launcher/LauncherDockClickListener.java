/*
 * Dialog click handler that saves the chosen app as the custom dock entry for the uri given at
 * construction.
 */
package com.torrovex.launcher;

import android.content.ComponentName;
import android.content.DialogInterface;

import com.torrovex.launcher.theme.ThemeUtil;

import java.util.ArrayList;

final class LauncherDockClickListener implements DialogInterface.OnClickListener {

	final ArrayList appInfos;

	final String uri;

	final Launcher launcher;

	LauncherDockClickListener(Launcher launcher, ArrayList appInfos, String uri) {
		this.launcher = launcher;
		this.appInfos = appInfos;
		this.uri = uri;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// which indexes appInfos, so the list order must match the dialog's items; the component
		// is stored as its flattened string under the uri.
		ComponentName componentName = ((AppInfo) this.appInfos.get(which)).componentName;
		ThemeUtil.setCustomDockCnKey(this.launcher, this.uri,
				componentName.flattenToString());
	}
}
