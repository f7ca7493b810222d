/*
 * Image loading callback that shows a placeholder while loading and, when a load fails, makes one
 * more attempt with a backup address. Every callback is also passed on to an optional inner
 * listener, so callers can still follow the loading state.
 */
package com.cydatix.lolvideo.listener;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cydatix.lolvideo.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 图片加载失败时加载备用的网络图片
 * 
 */
public class OnLoadImageFailed implements ImageLoadingListener {
	/**
	 * 备用图片地址
	 */
	private String alternateUrl;
	/**
	 * 加载备选图片分组
	 */
	private Object groupId;
	/**
	 * 内置监听器，用于分离图片状态的回调
	 */
	private ImageLoadingListener listener;

	/**
	 * With no inner listener, each callback stops here after its own placeholder or fallback work.
	 */
	public OnLoadImageFailed(String alternateUrl, Object groupId) {
		this(alternateUrl, groupId, null);
	}

	public OnLoadImageFailed(String alternateUrl, Object groupId,
			ImageLoadingListener listener) {
		this.alternateUrl = alternateUrl;
		this.groupId = groupId;
		this.listener = listener;
	}

	/**
	 * Puts the nopic placeholder into the view, which must be an ImageView, before passing the
	 * start event on.
	 */
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		((ImageView) view).setImageResource(R.drawable.nopic);
		if (listener != null) {
			listener.onLoadingStarted(imageUri, view);
		}
	}

	/**
	 * With an empty backup address the placeholder stays; otherwise the backup is loaded into the
	 * same view under the same group id. The inner listener is told about the first failure in
	 * both cases.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// 第一次失败在此转为备用地址
		if (TextUtils.isEmpty(alternateUrl)) {
			((ImageView) view).setImageResource(R.drawable.nopic);
		} else {
			// The fallback load reports to the inner listener rather than to this object, so a
			// failed fallback does not start another fallback.
			ImageLoader.getInstance().displayImage(alternateUrl,
					((ImageView) view), listener, groupId);
		}
		if (listener != null) {
			listener.onLoadingFailed(imageUri, view, failReason);
		}
	}

	/**
	 * The completion and cancel callbacks only forward to the inner listener.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (listener != null) {
			listener.onLoadingComplete(imageUri, view, loadedImage);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		if (listener != null) {
			listener.onLoadingCancelled(imageUri, view);
		}
	}

}
