/*
 * Generic list adapter that reuses or inflates one row layout per item, tags the row with its item
 * and passes both to loadLayout, which each subclass overrides to bind its fields. The base
 * loadLayout throws, so a subclass that does not override it fails on its first row.
 */
package com.cydatix.lolvideo.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydatix.lolvideo.utils.AndroidUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DataArrayAdapter<T> extends AddAllSupportedArrayAdapter<T> {
    private static final String TAG = DataArrayAdapter.class.getSimpleName();
    private int resId;

    public DataArrayAdapter(Context context,int viewResId,List<T> data) {
        super(context,viewResId,data);
        this.resId = viewResId;

        this.loader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T unit = getItem(position);
        if (unit == null) {
            Log.i(TAG, "No item found in position -> " + position);
            convertView = null;
        } else {
            if (convertView == null) {
                LayoutInflater li = AndroidUtils.getLayoutInflater(getContext());
                convertView = li.inflate(resId, null);
            }
            // The tag is reset on every bind, so a recycled view always carries the item it
            // currently shows.
            convertView.setTag(unit);
            loadLayout(unit, convertView);
        }
        return convertView;
    }

    // Subclasses bind the item's data to the inflated view
    protected void loadLayout(T unit,View container) {
        throw new NoSuchMethodError("This method should be implemented by the child");
    }

}
