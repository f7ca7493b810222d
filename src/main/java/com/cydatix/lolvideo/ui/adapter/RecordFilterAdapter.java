/*
 * Shows each record filter's name in a view inflated from the constructor's layout and tags the
 * view with its filter.
 */
package com.cydatix.lolvideo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydatix.lolvideo.model.RecordFilter;
import com.cydatix.lolvideo.utils.AndroidUtils;

import java.util.List;

public class RecordFilterAdapter extends AddAllSupportedArrayAdapter<RecordFilter>{
	private int mResId;
	
	public RecordFilterAdapter(Context context, int textViewResourceId,
			List<RecordFilter> objects) {
		super(context, textViewResourceId, objects);
		
		this.mResId = textViewResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordFilter filter = getItem(position);
        if(filter == null) {
        	return null;
        }
        
        // The inflated layout must contain a TextView with id android.R.id.title, because only
        // that view receives the name.
        if (convertView == null) { 
        	LayoutInflater inflater = AndroidUtils.getLayoutInflater(getContext()); 
            convertView = inflater.inflate(mResId, null); 
        }
         
        TextView text = (TextView) convertView.findViewById(android.R.id.title); 
        // A layout without that view fails at once with a message naming the required id.
        if (text == null) 
        {
        	throw new NullPointerException("Missing a text view with id=\"android:id/title\"");
        }
        
        text.setText(filter.name);
        convertView.setTag(filter);
        
        return convertView;
	}
}
