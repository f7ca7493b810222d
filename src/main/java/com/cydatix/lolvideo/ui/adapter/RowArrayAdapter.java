/*
 * Packs a flat item list into rows: getCount reports rows, getItemCount reports items, and getView
 * fills one horizontal LinearLayout from R.layout.row_layout with up to mItemsPerRow cells, each
 * built by the subclass's getPerView. A recycled row hands its existing cells back to getPerView
 * for reuse, and surplus cells are removed when fewer items remain. When mEqualWeighted is set,
 * every cell gets mDefaultLp, whose width is the base width, or the window width, divided by the
 * items per row.
 */
package com.cydatix.lolvideo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.utils.AndroidUtils;
import com.cydatix.lolvideo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 将多个单元按行方式显示
 * @param <T>
 */
public class RowArrayAdapter<T> extends AddAllSupportedArrayAdapter<T>{
	/**
	 * 使用窗口的宽度作为基本宽度
	 */
	public static final int WIN_WIDTH = 0;
	
	/**
	 * This must be positive, because genDefaultLayout and getCount both divide by it.
	 */
	private int mItemsPerRow = 1;
	private int mBaseWidth = WIN_WIDTH;
	private int mItemHeight = 0;
	
	private boolean mEqualWeighted = false;
	
	/**
	 * These params are computed once in the constructor, so a later change in window width does
	 * not resize the cells.
	 */
	private LinearLayout.LayoutParams mDefaultLp;
	
	public RowArrayAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects,int itemsPerRow) {
		this(context, resource, textViewResourceId, objects,itemsPerRow,0,0,false);
	}
	
	
	public RowArrayAdapter(Context context, int resource,
			int textViewResourceId, T[] objects,int itemsPerRow) {
		this(context, resource, textViewResourceId, objects,itemsPerRow,0,0,false);
	}
	
	public RowArrayAdapter(Context context, int textViewResourceId,
			T[] objects,int itemsPerRow) {
		this(context, textViewResourceId, objects,itemsPerRow,0,0,false);
	}
	

	public RowArrayAdapter(Context context, int textViewResourceId,
			int itemsPerRow) {
		this(context, textViewResourceId, itemsPerRow,0,0,false);
	}


	public RowArrayAdapter(Context context, int textViewResourceId,
			List<T> objects,int itemsPerRow) {
		this(context, textViewResourceId, objects,itemsPerRow,0,0,false);
	}

	public RowArrayAdapter(Context context, int resource,
			int textViewResourceId, int itemsPerRow) {
		this(context, resource,textViewResourceId,new ArrayList<T>(),itemsPerRow,0,0,false);
	}
	
	

	public RowArrayAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects,int itemsPerRow, int baseWidth, int itemHeight, boolean equalWeighted) {
		super(context, resource, textViewResourceId, objects);
		
		this.mItemsPerRow = itemsPerRow;
		this.mEqualWeighted = equalWeighted;
		this.mBaseWidth = baseWidth;
		this.mItemHeight = itemHeight;
		
		// This must run after the fields above are set, because genDefaultLayout reads mBaseWidth,
		// mItemsPerRow and mItemHeight.
		this.mDefaultLp = genDefaultLayout(context);
	}

	public RowArrayAdapter(Context context, int resource,
			int textViewResourceId, T[] objects,int itemsPerRow, int baseWidth, int itemHeight, boolean equalWeighted) {
		super(context, resource, textViewResourceId, objects);
		
		this.mItemsPerRow = itemsPerRow;
		this.mEqualWeighted = equalWeighted;
		this.mBaseWidth = baseWidth;
		this.mItemHeight = itemHeight;
		this.mDefaultLp = genDefaultLayout(context);
	}

	public RowArrayAdapter(Context context, int textViewResourceId,
			T[] objects,int itemsPerRow, int baseWidth, int itemHeight, boolean equalWeighted) {
		super(context, textViewResourceId, objects);
		
		this.mItemsPerRow = itemsPerRow;
		this.mEqualWeighted = equalWeighted;
		this.mBaseWidth = baseWidth;
		this.mItemHeight = itemHeight;
		this.mDefaultLp = genDefaultLayout(context);
	}


	public RowArrayAdapter(Context context, int textViewResourceId,
			int itemsPerRow, int baseWidth, int itemHeight, boolean equalWeighted) {
		super(context, textViewResourceId);
		
		this.mItemsPerRow = itemsPerRow;
		this.mEqualWeighted = equalWeighted;
		this.mBaseWidth = baseWidth;
		this.mItemHeight = itemHeight;
		this.mDefaultLp = genDefaultLayout(context);
	}


	public RowArrayAdapter(Context context, int textViewResourceId,
			List<T> objects,int itemsPerRow, int baseWidth, int itemHeight, boolean equalWeighted) {
		super(context, textViewResourceId, objects);
		
		this.mItemsPerRow = itemsPerRow;
		this.mEqualWeighted = equalWeighted;
		this.mBaseWidth = baseWidth;
		this.mItemHeight = itemHeight;
		this.mDefaultLp = genDefaultLayout(context);
	}


	private LinearLayout.LayoutParams genDefaultLayout(Context context) {
		int winWidth;
		if(mBaseWidth != WIN_WIDTH) {
			winWidth = mBaseWidth;
		} else {
			winWidth = ViewUtils.getWindowWidth(context);
		}
		// Integer division drops the remainder; for example, 1030 px at 4 per row gives 257 px
		// cells and leaves 2 px unused.
		int itemWidth = winWidth / mItemsPerRow;
		
		// Any non-positive height falls back to WRAP_CONTENT.
		int h = mItemHeight > 0?mItemHeight:LinearLayout.LayoutParams.WRAP_CONTENT;
		return new LinearLayout.LayoutParams(itemWidth, h);
	}
	
	@Override
	public int getCount() {
		int count = super.getCount();
		if(count == 0) {
			return 0;
		} else {
			// The row count rounds up: 10 items at 3 per row gives (10-1)/3+1 = 4 rows, and the
			// last row holds one item.
			return (count-1)/mItemsPerRow + 1;
		}

	}
	
	@Override
	public int getItemCount() {
		return super.getCount();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout childLayout = (LinearLayout) convertView;
		if(childLayout == null) {
			LayoutInflater li =  AndroidUtils.getLayoutInflater(getContext());
			childLayout = (LinearLayout) li.inflate(R.layout.row_layout,null);
		}
		
		View perConvertView = null;
		int perPos = 0;
		boolean needAdd = false;
		
		int count = super.getCount();
		// startPos is the flat index of the next item to place and advances inside the loop.
		int startPos = position * mItemsPerRow;
		for(int i = 0;i<mItemsPerRow;i++) {
			perConvertView = childLayout.getChildCount() > i?childLayout.getChildAt(i):null;
			needAdd = perConvertView == null;
			
			// When no reusable cell is left and no items remain, the row is complete.
			if(needAdd && startPos >= count) {
				break;
			}
			
			perPos = startPos++;
			// This handles a recycled row with more cells than remaining items. With 10 items at 3
			// per row, the last row starts at 9, so items 10 and 11 are out of range and their
			// cells are removed. i steps back each time because the later children shift down by
			// one.
			if(perPos >= count) {
				childLayout.removeViewAt(i);
				i--; //数量减少了
				continue;
			}
			
			// The existing cell is passed in for reuse, or null when a new cell is needed.
			perConvertView =  getPerView(perPos,perConvertView,parent); 
			if(mEqualWeighted) { //等宽显示
				ViewUtils.setViewLayoutParams(perConvertView,LinearLayout.LayoutParams.class,mDefaultLp);
			}
			
			// Only new cells are added, because reused cells are already children of the row.
			if(needAdd) {
				childLayout.addView(perConvertView);
			}
		}
		return childLayout;
	}
	
	/**
	 * Subclasses must override this to build or rebind the cell for flat item index pos.
	 */
	protected View getPerView(int pos,View convertView,ViewGroup parent) {
		throw new NoSuchMethodError("This method should be supported by the children");
	}

	public int getItemsPerRow() {
		return mItemsPerRow;
	}

	public boolean isEqualWeighted() {
		return mEqualWeighted;
	}

	public void setEqualWeighted(boolean equalWeighted) {
		this.mEqualWeighted = equalWeighted;
	}

	
}
