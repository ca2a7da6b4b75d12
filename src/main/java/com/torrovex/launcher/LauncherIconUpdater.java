/*
 * Runnable that redraws the badge count on shortcuts in one container whose intent targets a given
 * package and class. The flag goes to Utilities.initStringData with ";", and parts 0 and 1 are
 * read as package and class. For each matching child, the icon is scaled, passed with missCount to
 * createIconBitmapNotifier and set as the top drawable. It changes views, so it must run on the UI
 * thread.
 */
package com.torrovex.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.torrovex.launcher.util.BitmapUtil;

final class LauncherIconUpdater implements Runnable {

	final Launcher launcher;

	final String flag;

	final ViewGroup shortcutAndWidgetContainer;

	final int missCount;

	LauncherIconUpdater(Launcher launcher, String flag, ViewGroup container, int missCount) {

		this.launcher = launcher;
		this.flag = flag;
		this.shortcutAndWidgetContainer = container;
		this.missCount = missCount;
	}

	@Override
	public final void run() {

		if (this.flag != null) {

			// A null flag, or a result with fewer than two parts, leaves every icon unchanged.
			String[] packageAndClsArray = Utilities.initStringData(this.flag, ";");
			if (packageAndClsArray.length >= 2) {

				String packageName = packageAndClsArray[0];
				String className = packageAndClsArray[1];
				int number = this.shortcutAndWidgetContainer.getChildCount();

				for (int i = 0; i < number; i++) {

					View childAt = this.shortcutAndWidgetContainer.getChildAt(i);
					Object tag = childAt.getTag();
					// Only children tagged with a ShortcutInfo whose intent has a component are
					// checked, and both package and class must match exactly.
					if (tag instanceof ShortcutInfo) {

						ShortcutInfo shortcutInfo = (ShortcutInfo) tag;
						Intent intent = shortcutInfo.intent;
						if (intent != null) {

							ComponentName componentName = intent.getComponent();
							if(componentName != null){
								if (componentName.getPackageName().equals(packageName)
										&& componentName.getClassName().equals(className)) {
		
									// A matching child is cast to BubbleTextView; a shortcut
									// without iconBitmap keeps its current icon.
									BubbleTextView bubbleTextView = (BubbleTextView) childAt;
									if (shortcutInfo.iconBitmap != null) {
										Bitmap scaleBitmap = BitmapUtil
												.getScaleBitmap(shortcutInfo.iconBitmap);
										Bitmap createIconBitmap = Utilities
												.createIconBitmapNotifier(
														this.launcher,
														scaleBitmap,
														this.missCount);
										bubbleTextView.setCompoundDrawablesWithIntrinsicBounds(
												null,
												new FastBitmapDrawable(
														createIconBitmap), null, null);
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
