/*
 * Builds the rows of the video cache list. Each row shows a title and a delete button, plus one of
 * two panes inside its actionPane container. Finished downloads get a play pane, and any other
 * state, including none, gets a download pane with sizes, a progress bar and a pause or resume
 * button. Each pane is inflated once per row and kept, and the panes not in use are hidden when a
 * row is reused. Clicks go through four fixed listeners that pass the clicked view, tagged with
 * its CacheVideo, to callbacks set from outside.
 */
package com.cydatix.lolvideo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cydatix.lolvideo.Constants;
import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.listener.OnListItemDeleteListener;
import com.cydatix.lolvideo.model.CacheVideo;
import com.cydatix.lolvideo.utils.AndroidUtils;
import com.cydatix.lolvideo.utils.IOUtils;
import com.cydatix.lolvideo.utils.ValidationUtils;
import com.cydatix.lolvideo.utils.ViewUtils;

import java.util.List;

/**
 *  视频缓存列表适配器
 */
public class CacheVideoListAdapter extends AddAllSupportedArrayAdapter<CacheVideo> {

	private OnListItemDeleteListener deleteListener;
	private OnDownloadPauseListener pauseListener;
	private OnDownloadResumeListener resumeListener;
	private OnVideoPlayListener playListener;

	public CacheVideoListAdapter(Context context, List<CacheVideo> data) {
		super(context, R.layout.cache_video_item, data);
	}

	public void setOnListItemDeleteListener(OnListItemDeleteListener listener) {
		deleteListener = listener;
	}

	public void setOnDownloadPauseListener(OnDownloadPauseListener pauseListener) {
		this.pauseListener = pauseListener;
	}

	public void setOnDownloadResumeListener(OnDownloadResumeListener resumeListener) {
		this.resumeListener = resumeListener;
	}

	public void setOnVideoPlayListener(OnVideoPlayListener playListener) {
		this.playListener = playListener;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CacheVideo data = getItem(position);
		if (data == null) {
			return null;
		}
		ViewGroup layout = (ViewGroup) view;
		LayoutInflater li = AndroidUtils.getLayoutInflater(getContext());
		if (layout == null) {
			layout = (ViewGroup) li.inflate(R.layout.cache_video_item, null);
		}


		ViewUtils.loadText(android.R.id.title, layout, data.getTitle());
		ViewGroup actionLayout = (ViewGroup) layout.findViewById(R.id.actionPane);
		// A null state is not finished, so such rows get the download pane.
		if (data.getState() != null && data.getState() == Constants.DOWNLOAD_STATE_FINISHED) {
			loadPlayPane(li, actionLayout, data);
		} else {
			loadActionPane(li, actionLayout, data);
		}

		handleDelete(layout, data);
		layout.setTag(data);

		return layout;
	}

	private void loadActionPane(LayoutInflater li, ViewGroup layout, CacheVideo data) {
		// A reused row may already hold both panes, so all are hidden before the needed one is
		// shown.
		hideChildren(layout);
		ViewGroup container = (ViewGroup) layout.findViewById(R.id.downloadPane);
		if (container == null) {
			container = (ViewGroup) li.inflate(R.layout.cache_download_act_pane, null);
			layout.addView(container);
		}
		container.setVisibility(View.VISIBLE);

		// Missing sizes count as 0.
		long totalSize = ValidationUtils.withDefault(data.getTotalSize(), 0L);
		long downloadSize = ValidationUtils.withDefault(data.getDownloadedSize(), 0L);

		// The total gets a leading slash so that the two texts read as downloaded/total.
		ViewUtils.loadText(R.id.totalSize, container, "/" + IOUtils.humanReadableSize(totalSize));
		ViewUtils.loadText(R.id.downloadedSize, container, IOUtils.humanReadableSize(downloadSize));

		ProgressBar progress = (ProgressBar) container.findViewById(R.id.progress);
		// Both bounds go through IOUtils.getKbSize because ProgressBar takes int values while the
		// sizes are long.
		progress.setMax(IOUtils.getKbSize(totalSize));
		progress.setProgress(IOUtils.getKbSize(downloadSize));

		ImageButton downloadBtn = (ImageButton) container
				.findViewById(R.id.downloadAction);
		// A null state is treated as failed.
		loadActionByState(downloadBtn, ValidationUtils.withDefault(data.getState(),
				Constants.DOWNLOAD_STATE_FAILED));
		// The tag lets the pause and resume callbacks find the row's video.
		downloadBtn.setTag(data);
	}

	private void hideChildren(ViewGroup layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			ViewUtils.hide(layout.getChildAt(i));
		}
	}

	/**
	 * Started and pending downloads send clicks to the pause listener, and paused and failed ones
	 * send them to resume. Finished and unknown states leave the button's image and listener as
	 * they were.
	 */
	private void loadActionByState(ImageButton downloadBtn, Integer state) {
		switch (state) {
		case Constants.DOWNLOAD_STATE_STARTED:
			downloadBtn.setImageResource(R.drawable.btn_download_pause_selector);
			downloadBtn.setOnClickListener(onPaused);
			break;

		case Constants.DOWNLOAD_STATE_PENDING:
			downloadBtn.setImageResource(R.drawable.btn_download_pend_selector);
			downloadBtn.setOnClickListener(onPaused);
			break;

		case Constants.DOWNLOAD_STATE_PAUSED:
		case Constants.DOWNLOAD_STATE_PAUSED_BY_WIFI_DISCONNECT:
			downloadBtn.setImageResource(R.drawable.btn_download_start_selector);
			downloadBtn.setOnClickListener(onResumed);
			break;
			
		// Failed downloads get the same start image and resume action as paused ones.
		case Constants.DOWNLOAD_STATE_FAILED:
			downloadBtn.setImageResource(R.drawable.btn_download_start_selector);
			downloadBtn.setOnClickListener(onResumed);
			break;
		case Constants.DOWNLOAD_STATE_FINISHED:
		default:
			break;
		}
	}

	private void loadPlayPane(LayoutInflater li, ViewGroup layout, CacheVideo data) {
		hideChildren(layout);
		View playPane = layout.findViewById(R.id.playFrame);
		if (playPane == null) {
			playPane = li.inflate(R.layout.cache_play_pane, null);
			layout.addView(playPane);
		}
		playPane.setVisibility(View.VISIBLE);

		View playBtn = playPane.findViewById(R.id.playBtn);
		playBtn.setOnClickListener(onPlay);
		// The play callback finds the video through this tag.
		playBtn.setTag(data);
	}

	private void handleDelete(View view, CacheVideo data) {
		ImageView delete = (ImageView) view.findViewById(R.id.delete);
		delete.setTag(data);
		delete.setOnClickListener(onDelete);
	}

	/**
	 * These four listeners are created once per adapter and shared by all rows; each forwards only
	 * when its callback is set, so without one the click does nothing.
	 */
	private View.OnClickListener onPlay = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (playListener != null) {
				playListener.onVideoPlay(v);
			}
		}
	};

	private View.OnClickListener onPaused = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (pauseListener != null) {
				pauseListener.onDownloadPause(v);
			}
		}
	};

	private View.OnClickListener onResumed = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (resumeListener != null) {
				resumeListener.onDownloadResume(v);
			}
		}
	};
	
	private View.OnClickListener onDelete = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (deleteListener != null) {
				deleteListener.onListItemDelete(v);
			}
		}
	};

	/**
	 * Each callback receives the clicked view, whose tag is the row's CacheVideo.
	 */
	public interface OnVideoPlayListener {
		public void onVideoPlay(View view);
	}

	public interface OnDownloadResumeListener {
		public void onDownloadResume(View view);
	}
	
	public interface OnDownloadPauseListener {
		public void onDownloadPause(View view);
	}
}
