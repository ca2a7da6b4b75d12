package com.torrovex.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Process;
import android.os.UserHandle;

/**
 * An item the launcher shows with a title and an icon.
 */
public abstract class ItemInfoWithIcon {
    public CharSequence title;
    public CharSequence contentDescription;
    public Bitmap iconBitmap;
    public boolean usingLowResIcon;
    public UserHandle user = Process.myUserHandle();

    public abstract Intent getIntent();

    public ComponentName getTargetComponent() {
        Intent intent = getIntent();
        return intent == null ? null : intent.getComponent();
    }
}
