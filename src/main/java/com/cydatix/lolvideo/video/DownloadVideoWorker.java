package com.cydatix.lolvideo.video;

import android.os.Process;

import com.cydatix.lolvideo.Constants;
import com.cydatix.lolvideo.model.CacheVideo;
import com.cydatix.lolvideo.model.MyTask;
import com.cydatix.lolvideo.utils.IOUtils;
import com.cydatix.lolvideo.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one task's URL into its file on its own thread, resuming from the task's downloaded
 * size.
 */
public class DownloadVideoWorker extends Thread implements Constants {

	private static final String TAG = DownloadVideoWorker.class.getName();
	private MyTask task;

	private DownloadVideoMonitor monitor;

	private int downloadRate;

	public DownloadVideoWorker(final CacheVideo video, final MyTask task,
			final DownloadVideoMonitor monitor, final int dlRate) {
		this.task = task;
		setPriority(Thread.NORM_PRIORITY - 1);
		this.monitor = monitor;
		downloadRate = dlRate;
	}

	@Override
	public void run() {
		// Runs the transfer at Android background priority so it yields to foreground work.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		if (task == null) {
			Logger.error(TAG, "No task is found");
			return;
		}

		InputStream is = null;
		final CacheVideo video = monitor.loadVideo(task.getVideoId());
		if (video == null) {
			Logger.error(TAG,
					"This task has no video with it, we'll abandon it[%d].",
					task.getVideoId());
			if (monitor != null) {
				monitor.removeTask(task);
			}
			return;
		}

		final File dest = new File(task.getFile());
		RandomAccessFile raf = null;
		try {
			raf = createFileIfNotExists(dest);
			// Resume point: bytes already stored by an earlier run of this task.
			final long offset = task.getDownloadedSize();

			final URL downloadUrl = new URL(task.getUrl());
			final URLConnection conn = downloadUrl.openConnection();
			conn.addRequestProperty("Connection", "Keep-Alive");
			is = conn.getInputStream();

			// The file and the stream are moved forward by the same count so new bytes land after
			// those already written.
			if (offset > 0) {
				raf.seek(offset);
				// skip may move fewer bytes than asked, so it is repeated until the offset is reached.
				for (long skipped = 0, n; skipped < offset; skipped += n) {
					if ((n = is.skip(offset - skipped)) < 1) {
						throw new IOException("Stream ended before the resume offset " + offset);
					}
				}
			}

			int read, maxRetry = 3;
			int totalRead = 0;
			// downloadRate is the most bytes read per pass, and with the 100 ms pause below it
			// caps throughput. For example, 8192 gives at most about 80 KB/s.
			int buffSize = downloadRate;
			final byte[] buff = new byte[buffSize];
			// Remaining bytes: a total of 1000 with 400 done leaves 600.
			final long toDownload = task.getTotalSize()
					- task.getDownloadedSize();

			Logger.debug(TAG,
					"Thread[%d] begin to download url [%s]",
					task.getId(), task.getUrl());

			while (totalRead < toDownload) {
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}

				// Checked on every pass, so deleting or pausing the video record stops this thread
				// within one buffer.
				if (!shouldContinueDownload(video, dest)) {
					Logger.debug(TAG, "Video(%d,%s) stop download",video.getId(),video.getTitle());
					return;
				}

				read = 0;
				// Waits up to 3 x 10 s for data before treating the connection as lost.
				for (; read < maxRetry && is.available() < 1; read += 1) {
					Thread.sleep(10000L);
				}

				if (read == maxRetry) {
					Logger.error(TAG, "Video(%d,%s) download failed due to lost of connection",video.getId(),video.getTitle());

					monitor.updateVideoState(video, DOWNLOAD_STATE_PAUSED_BY_WIFI_DISCONNECT);
					return;
				}

				// Reads no more than is already buffered, so the read does not wait on the
				// network. Only the count actually read is written and counted.
				read = is.read(buff, 0, Math.min(is.available(), buff.length));
				raf.write(buff, 0, read);
				totalRead += read;
				// Progress is stored after every write so a restart resumes at the right offset.
				updateDownloadedSize(task, read);
				Thread.sleep(100L);
			}
			Logger.debug(TAG, "Thread[%d] download finished, downloaded:%d, total:%d, downloaded file length:%d",task.getId(),toDownload,totalRead,raf.length());
			monitor.taskFinished(task);
		} catch (InterruptedException e) {
			Logger.debug(TAG, "Download task has been aborted");
			monitor.updateVideoState(video, DOWNLOAD_STATE_PAUSED);
			return;
		} catch (final Exception e) {
			Logger.error(TAG,
					"Download file [%d,%s] within thread[%d] with exception: %s",
					video.getId(), video.getTitle(), task.getId(), e.getMessage());
			monitor.updateVideoState(video, DOWNLOAD_STATE_FAILED);
			return;
		} finally {
			IOUtils.close(is);
			IOUtils.close(raf);
			// Clears any pending interrupt flag before the thread ends.
			Thread.interrupted();
		}
	}

	/**
	 * Create the local file for downloading
	 */
	private RandomAccessFile createFileIfNotExists(final File dest)
			throws IOException {

		/*
		 * We need to create a file for downloading
		 */
		if (!dest.getParentFile().exists()) {
			// Parent folders must exist before createNewFile can succeed.
			dest.getParentFile().mkdirs();
		}
		if (!dest.exists()) {
			dest.createNewFile();
		}
		// "rw" keeps existing bytes, so a resumed download writes after them.
		return new RandomAccessFile(dest, "rw");
	}

	/**
	 * Update the downloaded size of this task and total downloaded size of the
	 * video
	 * 
	 * @param task
	 * @param downloaded
	 */
	private void updateDownloadedSize(final MyTask task,
			final long downloaded) {
		task.setDownloadedSize(task.getDownloadedSize() + downloaded);
		// compareTo < 1 means total <= downloaded, so the task is marked finished once the count
		// reaches the total.
		if (task.getTotalSize().compareTo(task.getDownloadedSize()) < 1) {
			task.setState(DOWNLOAD_STATE_FINISHED);
		}
		monitor.updateTask(task);
		monitor.updateDownloadSize(task.getVideoId(), downloaded);
	}

	/**
	 * Judge if current task should continue.
	 * <p>
	 * Current task should be stopped if:
	 * <ul>
	 * <li>the corresponding video cannot be found in local database</li>
	 * <li>the corresponding video is no longer in the downloading state</li>
	 * </ul>
	 * 
	 * @param video
	 * @param dest
	 */
	private boolean shouldContinueDownload(final CacheVideo video,
			final File dest) {
		// The record is reloaded on every check so that a removal or state change is seen by this
		// thread.
		final CacheVideo recordVideo = monitor.loadVideo(video.getId());
		boolean shouldContinue = recordVideo != null;
		if (!shouldContinue) {
			Logger.info(TAG, "The record(%d, %s) is no longer exists, stop it",
					video.getId(), video.getTitle());

			// Halt current task and delete local outputfile
			dest.delete();
		}
		if (shouldContinue && recordVideo.getState() != DOWNLOAD_STATE_STARTED) {
			Logger.info(TAG, "The record(%d, %s) is paused", video.getId(),
					video.getTitle());
			shouldContinue = false;
		}
		return shouldContinue;
	}

}
