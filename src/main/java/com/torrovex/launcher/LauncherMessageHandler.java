/*
 * Routes count messages to the Launcher: 2013, 2014 and 2015 set the SMS, phone and Gmail counts
 * from arg1, 2016 sets a package's unread count and 2017 clears it; other what values are ignored.
 */
package com.torrovex.launcher;

import android.os.Handler;
import android.os.Message;

final class LauncherMessageHandler extends Handler {

	final Launcher launcher;

	LauncherMessageHandler(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public final void handleMessage(Message msg) {

		if (msg.what == 2013) {
			this.launcher.setMmsOrPhoneOrGmailNum(Launcher.sms_icon_name_default, msg.arg1);
		} else if (msg.what == 2014) {
			this.launcher.setMmsOrPhoneOrGmailNum(Launcher.phone_icon_name_default, msg.arg1);
		} else if (msg.what == 2015) {
			this.launcher.setMmsOrPhoneOrGmailNum(Launcher.gmail_icon_name, msg.arg1);
		} else if (msg.what == 2016) {
			// A zero count is ignored here, so clearing a package badge takes message 2017; obj
			// must be the package name String.
			if (msg.arg1 != 0) {
				Launcher.setPackageUnreadNum(this.launcher, (String) msg.obj, msg.arg1);
			}
		} else if (msg.what == 2017) {
			Launcher.setPackageUnreadNum(this.launcher, (String) msg.obj, 0);
		}
	}
}
