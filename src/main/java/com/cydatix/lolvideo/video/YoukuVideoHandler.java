package com.cydatix.lolvideo.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cydatix.lolvideo.Constants;
import com.cydatix.lolvideo.model.CacheVideo;
import com.cydatix.lolvideo.model.MyTask;
import com.cydatix.lolvideo.model.ResultFields;
import com.cydatix.lolvideo.utils.AndroidUtils;
import com.cydatix.lolvideo.utils.IOUtils;
import com.cydatix.lolvideo.utils.Logger;
import com.cydatix.lolvideo.utils.ValidationUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves segment downloads and play URLs for Youku videos through its open API. Shared through
 * getInstance.
 */
public final class YoukuVideoHandler implements VideoHandler, CommonVideoParams,
		ResultFields {

	private static final String TAG = YoukuVideoHandler.class.getName();
	private static YoukuVideoHandler handler;

	private static final String GET_DOWNLOAD_URL = "http://api.3g.youku.com/openapi-wireless/videos/%s/download?pid=YOUR_PID&guid=YOUR_GUID&format=4";
	private static final String GET_VIDEO_URL = "http://api.3g.youku.com/v3/play/address?point=1&id=%s&local_time=0&local_vid=0&format=4,6&pid=YOUR_PID&guid=YOUR_GUID";

	private static final String STATUS_SUCCESS = "success";

	private static final String FORMAT_3GPHD = "3gphd";
	private static final String FORMAT_M3U8_FLV = "m3u8_flv";

	private static final String F_SIZE = "size";
	private static final String F_SECONDS = "seconds";
	private static final String F_URL = "url";
	private static final String F_ID = "id";
	private static final String F_STATUS = "status";

	private YoukuVideoHandler() {
	}

	public static YoukuVideoHandler getInstance() {
		// Created on first use, without locking.
		if (handler == null) {
			handler = new YoukuVideoHandler();
		}
		return handler;
	}

	@Override
	public CacheVideo prepareDownload(final JSONObject params,
			final CacheVideo cache, final Context ctx) {

		if (cache == null) {
			return null;
		}

		/*
		 * Reset the download tasks first
		 */
		cache.resetTasks();

		// Tasks are rebuilt by resetTasks. If there are none, the video cannot be downloaded and
		// null is returned.
		final List<MyTask> tasks = cache.getTasks();
		if (ValidationUtils.isEmpty(tasks)) {
			Logger.debug(TAG, "No task created for download request %d",
					cache.getId());
			return null;
		}

		// A single segment downloads straight to the video's file. Several segments are joined by
		// an m3u8 playlist.
		if (tasks.size() == 1) {
			/*
			 * Only 1 task to download, set it as the thread file. That means
			 * this video won't be splited.
			 */
			final MyTask task = tasks.get(0);
			cache.setFile(task.getFile());
			cache.setTotalSize(task.getTotalSize());
		} else {
			/*
			 * Prepare the playlist for this video; null when it could not be written
			 */
			return preparePlaylist(ctx, cache, tasks);
		}
		return cache;
	}

	/**
	 * Prepare a play list file for a video
	 * <p>
	 * This method will create a play list file for the downloaded video
	 * segments. All the segments under the playlist are listed by the download
	 * sequence.
	 * 
	 * Also this method sets the total size of the cache video to the sum of
	 * the segment sizes when the play list is written
	 */
	private CacheVideo preparePlaylist(final Context ctx,
			final CacheVideo cache, final List<MyTask> tasks) {

		/*
		 * Here we write the index [m3u8] file
		 */
		final String playListFile = cache.getFile();
		// The playlist defaults to "<video id>.m3u8" in the download folder, e.g. 42.m3u8.
		if (TextUtils.isEmpty(playListFile)) {
			cache.setFile(AndroidUtils.getDownloadPath(ctx, cache.getId()
					+ ".m3u8"));
		}
		final File file = new File(cache.getFile());
		// An existing playlist is kept as is, and the total size is not recomputed for it.
		if (file.exists()) {
			Logger.info(TAG, "File[%s] exists for video[%d]", cache.getFile(),
					cache.getId());
		} else {
			FileWriter fw = null;
			try {
				file.createNewFile();
				fw = new FileWriter(file);
				fw.append("#EXTM3U").append("\n");
				fw.append("#EXT-X-TARGETDURATION:420").append("\n");
				fw.append("#EXT-X-VERSION:2").append("\n");

				long totalSize = 0;
				// Segments are listed in task order, which is the order they are downloaded.
				for (MyTask task : tasks) {
					fw.append("#EXTINF:").append(task.getDuration().toString())
							.append(",").append("\n");
					fw.append("file:/").append(task.getFile()).append("\n");
					// The total is the sum of the segment sizes: three segments of 10 MB give 30
					// MB.
					totalSize += task.getTotalSize();
				}
				fw.append("#EXT-X-ENDLIST");
				fw.flush();
				// Set only after the whole playlist is written. On an IOException the partial file is
				// deleted and null is returned.
				cache.setTotalSize(totalSize);
			} catch (final IOException e) {
				Logger.error(TAG,
						"We are failed to create m3u8 play list for video [%d]",
						cache.getId());
				file.delete();
				return null;
			} finally {
				if (fw != null) {
					try {
						fw.close();
					} catch (IOException e) {
					}
				}
			}
		}

		return cache;
	}

	@Override
	public ArrayList<MyTask> createTasks(final JSONObject params,
			final CacheVideo cache, final Context ctx) {
		ArrayList<MyTask> tasks = null;
		// cache must be non-null even when params are missing, because its id is logged.
		if (params == null || !params.has(CommonVideoParams.VIDEO_ID)) {
			Logger.warn(TAG,
					"No video id found in this request. video id: %d, params: %s",
					cache.getId(), cache.getParams());
			return null;
		}
		String downloadQueryUrl = null;
		try {
			String videoId = params.getString(CommonVideoParams.VIDEO_ID);
			downloadQueryUrl = String.format(YoukuVideoHandler.GET_DOWNLOAD_URL,
					videoId);
			final JSONObject json = IOUtils.getJson(downloadQueryUrl);

			// Any status other than "success" means no tasks are created.
			if (!json.has(F_STATUS)
					|| !json.getString(F_STATUS).equals(STATUS_SUCCESS)) {
				/*
				 * TODO we should handle the abnormal cases here
				 */
				Logger.error(TAG, "Not a success response : %s", json.toString());
				return null;
			}
			final ArrayList<VideoDownloadInfo> downloads = getDownloadInfo(json);
			if (downloads == null) {
				Logger.error(TAG,
						"No download information found for url %s >>> response:  %s",
						downloadQueryUrl, json.toString());

				return null;
			}
			// One task per segment, in the order the response lists them.
			tasks = new ArrayList<MyTask>();
			for (final VideoDownloadInfo downloadInfo : downloads) {
				MyTask task = new MyTask();
				// Each segment file is "<video id>/<seq id>" under the download folder.
				task.setFile(createSegmentFile(ctx, cache, downloadInfo.seqId));
				task.setVideoId(cache.getId());
				task.setUrl(downloadInfo.url);
				task.setDuration(downloadInfo.duration);
				task.setSeqId(downloadInfo.seqId);
				task.setBeginPos(0l);
				task.setDownloadedSize(0l);
				task.setTotalSize(downloadInfo.size);
				task.setState(Constants.DOWNLOAD_STATE_STARTED);
				tasks.add(task);
			}

		} catch (final Exception e) {
			// A failure partway drops the tasks built so far, so no video is downloaded with
			// segments missing; null is returned.
			Logger.error(TAG, "get result from url[%s] with exception: %s",
					downloadQueryUrl, e.getMessage());
			tasks = null;
		}

		return tasks;
	}

	/**
	 * Create the local segment file for a download video segment
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private String createSegmentFile(final Context ctx,
			final CacheVideo cache, final String sequenceId) throws IOException {

		/*
		 * We need to create a temp file for downloading
		 */
		final String filePath = AndroidUtils.getDownloadPath(ctx, cache.getId()
				+ File.separator + sequenceId);
		final File file = new File(filePath);
		final File videoDir = new File(AndroidUtils.getDownloadPath(ctx,
				String.valueOf(cache.getId())));
		// Rejects a sequence id such as "../x" that would resolve outside the video's folder.
		if (!file.getCanonicalPath().startsWith(
				videoDir.getCanonicalPath() + File.separator)) {
			throw new IOException("Segment file is outside of the video folder: "
					+ sequenceId);
		}
		final File parent = file.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}

		if (!file.exists()) {
			file.createNewFile();
			Logger.debug(TAG, "File created >>> %s", filePath);
		}
		return filePath;
	}

	/**
	 * Get the download info for a JSON formated video record. Current method
	 * fetches the 3gphd stream.
	 */
	private ArrayList<VideoDownloadInfo> getDownloadInfo(final JSONObject retJson)
			throws JSONException {
		ArrayList<VideoDownloadInfo> downloads = null;
		if (!retJson.has(F_RESULTS)) {
			Logger.error(TAG, "No results field in response.", retJson);
		} else {
			JSONObject results = retJson.getJSONObject(F_RESULTS);
			// Only the 3gphd entries are read. Null is returned when that field is absent.
			downloads = loadDownloadInfo(null, results, FORMAT_3GPHD);
		}
		return downloads;
	}

	private ArrayList<VideoDownloadInfo> loadDownloadInfo(
			ArrayList<VideoDownloadInfo> downloads, final JSONObject results,
			final String field) throws JSONException {
		// A non-empty list is returned unchanged. Otherwise the field's entries are loaded in
		// response order.
		if (ValidationUtils.isEmpty(downloads)) {
			if (results.has(field)) {
				downloads = new ArrayList<YoukuVideoHandler.VideoDownloadInfo>();
				final JSONArray formats = results.getJSONArray(field);
				for (int i = 0; i < formats.length(); i++) {
					final JSONObject format = formats.getJSONObject(i);
					downloads.add(new VideoDownloadInfo(format
							.getLong(F_SIZE), format.getInt(F_SECONDS),
							format.getString(F_URL), format
									.getString(F_ID)));
				}
			}
		}
		return downloads;
	}

	@Override
	public VideoUrls getVideoUrl(final JSONObject record,
			final String defaultUrl) {
		VideoUrls videoUrl = null;
		// Without video_id, or on a reply that is not a success, the default URL is resolved
		// through its redirects and used for both qualities.
		if (record == null || !record.has(VIDEO_ID)) {
			Logger.error(TAG, "No video_id detected, params >>> %s",
					record);
			videoUrl = VideoUrls.newInstance(IOUtils.resolveRedirect(defaultUrl));
		} else {
			try {
				final String requestUrl = String.format(GET_VIDEO_URL,
						record.get(VIDEO_ID));
				final JSONObject json = IOUtils.getJson(requestUrl);
				final String status = json.has(F_STATUS) ? json
						.getString(F_STATUS) : "";
				final JSONObject results = json.has(F_RESULTS) ? json
						.getJSONObject(F_RESULTS) : null;

				if (!STATUS_SUCCESS.equals(status) || results == null) {
					Logger.error(TAG, "Query result for %s >>> %s", requestUrl,
							json.toString());
					videoUrl = VideoUrls.newInstance(IOUtils
							.resolveRedirect(defaultUrl));
				} else {
					/*
					 * We need to determine the playing resolution here
					 */
					videoUrl = loadVideoUrls(results);
					Logger.debug(TAG, "Converted url >>> %s", videoUrl);
				}
			} catch (final Exception e) {
				// After an exception, null is returned.
				Logger.error(TAG, "Exception occur: [%s] %s", e.getClass()
						.getSimpleName(), e.getMessage());
			}
		}
		return videoUrl;
	}

	/**
	 * Load the normal quality play url from the m3u8_flv stream of the
	 * response json object
	 */
	private static VideoUrls loadVideoUrls(final JSONObject results)
			throws JSONException {
		VideoUrls videoUrl = new VideoUrls();
		// Only normal quality is filled, from the first m3u8_flv entry. High and super stay null.
		videoUrl.normalQa = getUrl(videoUrl.normalQa, results, FORMAT_M3U8_FLV);
		return videoUrl;
	}

	/**
	 * Get the real url of a video from the first entry of the given format,
	 * unless a url is already known
	 * 
	 * @param url
	 * @param results
	 * @param field
	 */
	private static String getUrl(String url, final JSONObject results,
			final String field) throws JSONException {
		// A URL that is already set is kept. A missing field, an empty array or an entry without a
		// url gives null.
		if (TextUtils.isEmpty(url)) {
			final JSONArray formats = results.has(field) ? results
					.getJSONArray(field) : null;
			final JSONObject format0 = formats == null || formats.length() < 1 ? null
					: formats.getJSONObject(0);
			url = format0 == null || !format0.has(F_URL) ? null : format0
					.getString(F_URL);
		}
		return url;
	}

	/**
	 * Video download information
	 */
	private class VideoDownloadInfo {

		/*
		 * Segment size
		 */
		public long size;

		/*
		 * Segment playing duration
		 */
		public int duration;

		/*
		 * Segment download url
		 */
		public String url;

		/*
		 * Segment sequence id
		 */
		public String seqId;

		public VideoDownloadInfo(long size, int duration, String url,
				String seqId) {
			this.size = size;
			this.duration = duration;
			this.url = url;
			this.seqId = seqId;
		}
	}

}
