package com.torrovex.launcher.compat;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.List;

/**
 * The user profiles of this device, over Android's UserManager.
 */
public final class UserManagerCompat {
    private final UserManager mUserManager;
    private final Context mContext;

    private UserManagerCompat(Context context) {
        mContext = context.getApplicationContext();
        mUserManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
    }

    public static UserManagerCompat getInstance(Context context) {
        return new UserManagerCompat(context);
    }

    public List<UserHandle> getUserProfiles() {
        return mUserManager.getUserProfiles();
    }

    public long getSerialNumberForUser(UserHandle user) {
        return mUserManager.getSerialNumberForUser(user);
    }

    /** The label as shown for the profile: work apps get their badge in words. */
    public CharSequence getBadgedLabelForUser(CharSequence label, UserHandle user) {
        return label == null ? null : mContext.getPackageManager().getUserBadgedLabel(label, user);
    }
}
