/*
 * Extends ArrayAdapter with its own item count, which the constructors set from the initial data
 * and add and clear keep up to date. Both addAll overloads push each element through add, so the
 * count rises once per item. getCount reports this count rather than the superclass's. Image
 * helper overloads fetch the ImageLoader singleton on first use and hand drawing to it or to
 * ViewUtils.loadImage.
 */
package com.cydatix.lolvideo.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.cydatix.lolvideo.model.VideoUnit;
import com.cydatix.lolvideo.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.Collection;
import java.util.List;

/**
 *  支持 addAll 并自行记录条目数的 ArrayAdapter
 */
public class AddAllSupportedArrayAdapter<T> extends ArrayAdapter<T> {

	protected ImageLoader loader;
	/**
	 * Only the constructors, add and clear change this; insert and remove are not overridden and
	 * leave it unchanged.
	 */
	protected int count = 0;
	
	public AddAllSupportedArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public AddAllSupportedArrayAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	public AddAllSupportedArrayAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects) {
		super(context, resource, textViewResourceId, objects);
		// A null list counts as zero items.
		count = (objects == null ? 0 : objects.size());
	}

	public AddAllSupportedArrayAdapter(Context context, int resource,
			int textViewResourceId, T[] objects) {
		super(context, resource, textViewResourceId, objects);
		count = (objects == null ? 0 : objects.length);
	}

	public AddAllSupportedArrayAdapter(Context context,
			int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
		count = (objects == null ? 0 : objects.size());
	}

	public AddAllSupportedArrayAdapter(Context context,
			int textViewResourceId, T[] objects) {
		super(context, textViewResourceId, objects);
		count = (objects == null ? 0 : objects.length);
	}

	@Override
	public void add(T object) {
		super.add(object);
		count++;
	}

	@Override
	public void clear() {
		super.clear();
		count = 0;
	}
	
	@Override
	public int getCount() {
		return count;
	}
	
	public int getItemCount() {
		return count;
	}
	
	@Override
	public void addAll(Collection<? extends T> collection) {
		if (collection != null) {
			// Routing through add keeps count in step; a null collection adds nothing.
			for (T item : collection) {
				add(item);
			}
		}
	}

	@Override
	public void addAll(T... items) {
		if (items != null) {
			for (T item : items) {
				add(item);
			}
		}
	}

	protected void displayImage(String url, ImageView img) {
		displayImage(url, img, null);
	}
	
	protected void displayImage(String url, ImageView img, Object groupId) {
		displayImage(url, img, null, groupId);
	}

	protected void displayImage(String url, ImageView img, ImageLoadingListener l) {
		displayImage(url, img, l, null);
	}
	
	protected void displayImage(String url, ImageView img, ImageLoadingListener l, Object groupId) {
		if (this.loader == null) {
			 // The singleton is fetched on first use and kept for later calls.
			 this.loader = ImageLoader.getInstance();
		}
		loader.displayImage(url, img, l, groupId);
	}

	protected void displayImage(VideoUnit data, ImageView img) {
		displayImage(data, img, null);
	}
	
	protected void displayImage(VideoUnit data, ImageView img, Object groupId) {
		if (this.loader == null) {
			 this.loader = ImageLoader.getInstance();
		}
		 // Drawing goes through ViewUtils.loadImage with the item itself; the loader field is not
		 // passed here.
		 ViewUtils.loadImage(data, img, groupId);
	}
	
	protected void displayImage(String url1, String url2, ImageView img) {
		displayImage(url1, url2, img, null);
	}
	
	protected void displayImage(String url1, String url2, ImageView img, Object groupId) {
		if (this.loader == null) {
			 this.loader = ImageLoader.getInstance();
		}
		// Hands both URLs and the shared loader to ViewUtils.loadImage.
		ViewUtils.loadImage(loader, url1, url2, img, groupId);
	}
	
}
