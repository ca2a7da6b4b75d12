/*
 * Tab page that shows the theme categories in a grid and opens the chosen category's screen. The
 * constructor only inflates the layout; the grid and its adapter are wired up in onCreate, which
 * the owner must call before clicks or update have any effect.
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

public class ThemeCategoryView extends TabView implements AdapterView.OnItemClickListener {
    private Context mContext;
    private ThemeCategoryAdapter mThemeCategoryAdapter;
    private GridView mThemeGridvView;

    public ThemeCategoryView(Context context) {
        this(context, null, 0);
    }

    public ThemeCategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        LayoutInflater.from(this.mContext).inflate(R.layout.theme_category_view, this, true);
    }

    /**
     * Until this runs the grid has no adapter or click listener, and update does nothing.
     */
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mThemeGridvView = (GridView) findViewById(R.id.grid_view);
        this.mThemeGridvView.setOnItemClickListener(this);
        this.mThemeCategoryAdapter = new ThemeCategoryAdapter(this.mContext);
        this.mThemeGridvView.setAdapter(this.mThemeCategoryAdapter);
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(), ThemeEachCategoryActivity.class);
        // The tag is the category name that ThemeCategoryAdapter.getView set, a String passed as
        // Serializable. The context must be an Activity, because the next call casts it, and the
        // result returns to that activity with request code 1.
        intent.putExtra("wallpaper_data", (Serializable) view.getTag());
        ((Activity) getContext()).startActivityForResult(intent, 1);
    }

    public final void update(boolean force) {
        if (this.mThemeCategoryAdapter != null) {
            this.mThemeCategoryAdapter.notifyDataSetChanged();
        }
    }
}
