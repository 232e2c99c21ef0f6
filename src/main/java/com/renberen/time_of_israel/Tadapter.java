/*
 * Generic list adapter over an ArrayList. When no recycled view is given, it inflates one row
 * layout; subclasses fill each row by overriding getFinalView, which by default returns the view
 * unchanged.
 */
package com.renberen.time_of_israel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class Tadapter<T> extends BaseAdapter {

    protected Context context;
    protected ArrayList<T> data; // the data to show.
    protected LayoutInflater inflater;
    protected int layoutResource;
    protected int selectedPosition;

    public Tadapter(ArrayList<T> _data, Context _context, int _layoutResource) {
        data = _data;
        context = _context;
        layoutResource = _layoutResource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * This constructor leaves context, inflater and layoutResource unset. A subclass using it must
     * set inflater and layoutResource before getView is called with no recycled view.
     */
    public Tadapter() {
        data = new ArrayList<T>();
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
        // The id is just the row position, so it changes whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = data.get(position);
        // A recycled view is passed on as it is, so getFinalView must overwrite every field it
        // fills.
        return getFinalView(convertView == null ? inflater.inflate(layoutResource, null) : convertView, item, position);

    }

    protected View getFinalView(View view, T item, int position) {
        return view;
    }

}
