/*
 * Callback that receives the view of the list item being deleted.
 */
package com.cydatix.lolvideo.listener;

import android.view.View;

/**
 * 列表条目删除回调监听器
 *
 */
public interface OnListItemDeleteListener {
	public void onListItemDelete(View view);
}
