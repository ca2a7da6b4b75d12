/*
 * Adapts a list of strings to rows of list_dialog_item, one row per element, showing each string
 * in the row's text view.
 */
package com.torrovex.launcher.theme.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.launcher.oreo.R;

import java.util.List;

public final class DialogListAdapter extends BaseAdapter {
    /**
     * Raw List; getView casts each element to String, so a non-String element throws
     * ClassCastException when its row is drawn.
     */
    private List mList;
    private Context mContext;

    public DialogListAdapter(Context context, List list) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public final int getCount() {
        return this.mList.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.mList.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // Only a missing row is inflated, and a recycled row is reused; its label and tag are
        // reset every time, so a reused row never keeps its old text.
        if (view == null) {
            view = LayoutInflater.from(this.mContext).inflate(R.layout.list_dialog_item, null);
        }
        String label = (String) this.mList.get(position);
        ((TextView) view.findViewById(R.id.text)).setText(label);
        // The row's tag holds the same string, so it can be read from the view alone through
        // getTag().
        view.setTag(label);
        return view;
    }
}
