/*
 * Runnable that redraws the badge count on every shortcut in one container whose intent targets
 * the given package, whatever its class. It does this by scaling the stored icon, passing it with
 * count to createIconBitmapNotifier and setting the result as the top drawable.
 */
package com.torrovex.launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.torrovex.launcher.util.BitmapUtil;

final class LauncherPackageIconUpdater implements Runnable {

	final Launcher launcher;

	final String pkgName;

	final ViewGroup vg;

	final int count;

	LauncherPackageIconUpdater(Launcher launcher, String packageName, ViewGroup vg,
			int count) {

		this.launcher = launcher;
		this.pkgName = packageName;
		this.vg = vg;
		this.count = count;
	}

	@Override
	public final void run() {

		// A null package does nothing; otherwise every child is scanned, so several shortcuts from
		// one package all get the same count.
		if (this.pkgName != null) {
			
			int number = this.vg.getChildCount();
			for (int i = 0; i < number; i++) {

				View childAt = this.vg.getChildAt(i);
				Object tag = childAt.getTag();
				if (tag instanceof ShortcutInfo) {

					ShortcutInfo shortcutInfo = (ShortcutInfo) tag;
					Intent intent = shortcutInfo.intent;
					if (intent != null && intent.getComponent() != null
							&& intent.getComponent().getPackageName().equals(this.pkgName)) {

						// The matching view is cast to BubbleTextView; shortcuts without
						// iconBitmap are skipped and keep their icon.
						BubbleTextView bubbleTextView = (BubbleTextView) childAt;
						if (shortcutInfo.iconBitmap != null) {
							Bitmap scaleBitmap = BitmapUtil
									.getScaleBitmap(shortcutInfo.iconBitmap);
							Bitmap createIconBitmap = Utilities
									.createIconBitmapNotifier(this.launcher,
											scaleBitmap, this.count);
							bubbleTextView
									.setCompoundDrawablesWithIntrinsicBounds(null,
											new FastBitmapDrawable(
													createIconBitmap), null,
											null);
						}
					}
				}
			}
		}
	}
}
