/*
 * Base frame layout for tab pages, with lifecycle-style hooks that do nothing here. None of these
 * hooks are View callbacks, so the owner must call them itself. A subclass overrides only the
 * hooks it needs.
 */
package com.torrovex.launcher.theme.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TabView extends FrameLayout {
    public TabView(Context context) {
        super(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onCreate(Bundle savedInstanceState) {
    }

    protected void onStart() {
    }

    protected void onDestroy() {
    }

    public void update(boolean force) {
    }

    public void setApply(String data) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
