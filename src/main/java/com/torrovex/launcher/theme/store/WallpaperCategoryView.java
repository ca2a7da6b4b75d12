/*
 * Shows the wallpaper categories as a grid tab. When the host calls onCreate, the grid is looked
 * up, this view becomes its click listener, and the adapter is attached. A click opens the
 * per-category activity for a result, with the clicked cell's label passed as "wallpaper_data". If
 * that activity returns RESULT_OK with an "order" extra of "finish", the hosting Activity is
 * closed.
 */
package com.torrovex.launcher.theme.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.launcher.oreo.R;

import java.io.Serializable;

public class WallpaperCategoryView extends TabView implements AdapterView.OnItemClickListener {
    private Activity mContext;
    private GridView mThemeGridvView;
    private WallpaperCategoryAdapter mWallpaperCategoryAdapter;
    public WallpaperCategoryView(Context context) {
        this(context, null);
    }

    public WallpaperCategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public WallpaperCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be an Activity, because it is cast here and later used to call finish.
        mContext = (Activity) context;
        LayoutInflater.from(mContext).inflate(R.layout.wallpaper_category_view, this, true);
    }

    @Override
    public void update(boolean forceUpdate) {
        // The adapter is null until onCreate runs, so an earlier update does nothing.
        if (mWallpaperCategoryAdapter != null) {
            mWallpaperCategoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent dataIntent) {
        // A RESULT_OK with a null intent is not forwarded to the superclass. Every other result
        // code is forwarded.
        switch (resultCode) {
        case Activity.RESULT_OK:
            if (dataIntent != null) {
                // here we can finish store activity by eachCategory order
                if (dataIntent.getStringExtra("order") != null && dataIntent.getStringExtra("order").equals("finish")) {
                    mContext.finish();
                }
                // Still forwarded after finish() so the base class sees the result.
                super.onActivityResult(requestCode, resultCode, dataIntent);
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, dataIntent);
            break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThemeGridvView = (GridView) findViewById(R.id.category_grid);
        mThemeGridvView.setOnItemClickListener(this);
        mWallpaperCategoryAdapter = new WallpaperCategoryAdapter(mContext);
        mThemeGridvView.setAdapter(mWallpaperCategoryAdapter);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Intent intent = new Intent(getContext(), WallpaperEachCategoryActivity.class);
        // The tag is the String label set in the adapter's getView, and String is Serializable, so
        // the cast holds.
        intent.putExtra("wallpaper_data", (Serializable) view.getTag());
        ((Activity) getContext()).startActivityForResult(intent, 1);
    }
}
