/*
 * Lets settings XML inflate the platform check box under this package's name, through the
 * attribute constructor.
 */
package com.torrovex.launcher.setting.pref;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The settings screens' check box.
 */
public class CheckBoxPreference extends android.preference.CheckBoxPreference {

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
