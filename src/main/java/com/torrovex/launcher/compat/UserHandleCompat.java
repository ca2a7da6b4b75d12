package com.torrovex.launcher.compat;

import android.os.Process;
import android.os.UserHandle;

/**
 * A user profile, as the launcher keeps it.
 */
public final class UserHandleCompat {
    private final UserHandle mUser;

    private UserHandleCompat(UserHandle user) {
        mUser = user;
    }

    public static UserHandleCompat myUserHandle() {
        return new UserHandleCompat(Process.myUserHandle());
    }

    public static UserHandleCompat fromUser(UserHandle user) {
        return new UserHandleCompat(user);
    }

    public UserHandle getUser() {
        return mUser;
    }
}
