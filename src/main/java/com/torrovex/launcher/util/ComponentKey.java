/*
 * Pairs a component with a user profile as a value key. Two keys are equal when both parts are
 * equal, so the same app in two profiles gives two keys.
 */
package com.torrovex.launcher.util;

import android.content.ComponentName;
import android.os.UserHandle;

/**
 * A component of a user profile, as a map key.
 */
public final class ComponentKey {
    public final ComponentName componentName;
    public final UserHandle user;

    public ComponentKey(ComponentName componentName, UserHandle user) {
        this.componentName = componentName;
        this.user = user;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComponentKey)) {
            return false;
        }
        ComponentKey other = (ComponentKey) o;
        return componentName.equals(other.componentName) && user.equals(other.user);
    }

    @Override
    public int hashCode() {
        // Combines both hashes with 31, so keys that are equal hash alike.
        return componentName.hashCode() * 31 + user.hashCode();
    }
}
