package com.torrovex.launcher.theme.store;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.launcher.oreo.R;

public final class CustomAlertDialog extends Dialog {
    Context mContext;
    private View mContentView;

    public CustomAlertDialog(Context context) {
        this(context, (byte) 0);
    }

    private CustomAlertDialog(Context context, byte b) {
        super(context, R.style.CustomAlertDialog);
        this.mContext = context;
        setContentView(R.layout.custom_alert_dialog);
        // 17 is Gravity.CENTER, so the dialog window sits in the middle of the screen.
        getWindow().getAttributes().gravity = 17;
    }

    @Override
    public final void onWindowFocusChanged(boolean z) {
        if (!z) {
            dismiss();
        }
    }

    public final void setView(View view) {
        // Each call adds another child to the same frame. Only the latest view is kept in
        // mContentView.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.custom);
        frameLayout.setVisibility(0);
        frameLayout.addView(view);
        this.mContentView = view;
    }
}
