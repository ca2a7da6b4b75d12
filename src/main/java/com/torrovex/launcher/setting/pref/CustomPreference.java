package com.torrovex.launcher.setting.pref;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A preference that tells a listener each time its row is shown, and can show a view at the row's
 * end.
 */
public class CustomPreference extends Preference {

    public interface OnPreferenceVisibleListener {
        boolean onPreferenceVisible();
    }

    private OnPreferenceVisibleListener mVisibleListener;
    private View mWidget;

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreferenceVisibleListener(OnPreferenceVisibleListener listener) {
        mVisibleListener = listener;
    }

    /** The view shown at the row's end. */
    public void setWidgetLayout(View widget) {
        mWidget = widget;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (mVisibleListener != null) {
            mVisibleListener.onPreferenceVisible();
        }
        ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
        if (frame != null && mWidget != null) {
            frame.removeAllViews();
            if (mWidget.getParent() != null) {
                ((ViewGroup) mWidget.getParent()).removeView(mWidget);
            }
            frame.addView(mWidget);
            frame.setVisibility(View.VISIBLE);
        }
    }
}
