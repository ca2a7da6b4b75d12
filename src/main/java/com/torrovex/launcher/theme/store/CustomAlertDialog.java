/*
 * A centered dialog styled with R.style.CustomAlertDialog whose layout holds a hidden FrameLayout
 * slot. Callers pass their own view to setView, which makes the slot visible and adds the view to
 * it. The dialog closes itself as soon as its window loses focus.
 */
package com.torrovex.launcher.theme.store;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.launcher.oreo.R;

public final class CustomAlertDialog extends Dialog {
    Context mContext;
    private View mContentView;

    public CustomAlertDialog(Context context) {
        super(context, R.style.CustomAlertDialog);
        this.mContext = context;
        setContentView(R.layout.custom_alert_dialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // Any loss of focus dismisses the dialog, so it never stays open behind another window.
        if (!hasFocus) {
            dismiss();
        }
    }

    public final void setView(View view) {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.custom);
        frameLayout.setVisibility(View.VISIBLE);
        frameLayout.addView(view);
        this.mContentView = view;
    }
}
