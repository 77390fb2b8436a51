/*
 * Common base of the list adapters: it owns the row list, reuses recycled row views, and answers
 * count, item and id from that list. Subclasses supply only getView.
 */
package com.zennoria.yzjapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** The rows of a list: setData replaces them, addData appends a further page. */
public abstract class ListDataAdapter<T> extends BaseAdapter {
    protected final Context context;
    /**
     * setData and addData copy elements in rather than keeping the caller's list, so later changes
     * to that list are not seen here.
     */
    protected final List<T> data = new ArrayList<>();

    protected ListDataAdapter(Context context) {
        this.context = context;
    }

    /**
     * Neither setData nor addData calls notifyDataSetChanged; the caller must do so for the list
     * to redraw.
     */
    public void setData(List<T> list) {
        data.clear();
        data.addAll(list);
    }

    public void addData(List<T> list) {
        data.addAll(list);
    }

    protected View inflate(int layoutId, View convertView, ViewGroup parent) {
        // A recycled view comes back with its old contents, so every getView must set each field
        // it shows.
        return convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever setData reorders or replaces the
        // rows.
        return position;
    }
}
