package com.torrovex.launcher;

import android.content.Intent;

/**
 * An app's icon on the home screen or in the dock; its intent starts the app.
 */
public class ShortcutInfo extends ItemInfoWithIcon {
    public Intent intent;

    public ShortcutInfo(AppInfo app) {
        intent = new Intent(app.intent);
        title = app.title;
        contentDescription = app.contentDescription;
        iconBitmap = app.iconBitmap;
        user = app.user;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }
}
