/*
 * Downloads a course's video and audio files into local directories and reports the combined
 * progress to a ProgressListener. startDownload creates the directories and collects the missing
 * files into pendingTasks while summing their sizes. start then installs a progress callback and
 * hands the map and callback to one DownloadTask that runs on a private thread pool. stop cancels
 * the task, shuts the pool down and resets every counter and flag so a new startDownload can
 * collect again.
 */
package com.obnoro.kangxi.business.choice;

import android.content.Context;

import com.obnoro.kangxi.business.model.courses.download.MediaDownload;
import com.obnoro.kangxi.business.model.courses.download.NewCourseDownloadInfo;
import com.obnoro.kangxi.business.net.download.DownloadTask;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.UriPathUtils;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DownloadManager {
	private Context context;
	private ProgressListener listener;
	private DownloadTask.DownloadProgressCallback progressCallback;
	private DownloadTask downloadTask;
	/**
	 * Keyed by the local target path, so a file listed twice in one course is queued only once.
	 */
	private Map<String, DownloadItem> pendingTasks = new HashMap<>();
	/**
	 * Sum of the sizes of the queued items only; files already on disk add nothing.
	 */
	private long totalSize;
	/**
	 * Grows by the amount each progress callback reports, so the callback's value is treated as an
	 * increment, not a running total.
	 */
	private long downloadedSize;
	/**
	 * Gates every listener progress call; stop clears it first so late callbacks from a cancelled
	 * task report nothing.
	 */
	private boolean running;
	/**
	 * Set once collection is done, so a second startDownload before stop is ignored.
	 */
	private boolean started = false;
	private ExecutorService executor = null;

	public DownloadManager(Context context, ProgressListener listener) {
		this.context = context;
		this.listener = listener;

		if(executor == null) {
			executor = newExecutor();
		}
	}

	/**
	 * Ten threads, each one step below normal priority, so downloads give way to normal-priority
	 * threads.
	 */
	private static ExecutorService newExecutor() {
		return Executors.newFixedThreadPool(10, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r);
				thread.setName("kAnGxIdownload");
				thread.setPriority(Thread.NORM_PRIORITY - 1);
				return thread;
			}
		});
	}

	/**
	 * Queues a "video" or "voice" item only if its remote path is not empty, its local file does
	 * not exist and it is not already queued; other media types queue nothing. For example, videos
	 * of 100 and 50 bytes where the first is already on disk raise totalSize by 50.
	 */
	private void collectTasks(NewCourseDownloadInfo newCourseDownloadBean) {
		// 下载课程相关资源.
		if (newCourseDownloadBean.getMediaDownload() != null && newCourseDownloadBean.getMediaDownload().size() > 0) {
			for(MediaDownload ms : newCourseDownloadBean.getMediaDownload()) {
				if("video".equals(ms.getMediatype())) {
					// 保存视频名到本地
					String localPath = StoragePathUtils.getVideoDir(context) + UriPathUtils.toSafePath(ms.getMediapath());
					if(!StringUtils.isEmpty(ms.getMediapath()) && !(new File(localPath).exists()) &&
						!pendingTasks.containsKey(localPath)) {
						totalSize = totalSize + (long) ms.getMediaSize();
						pendingTasks.put(localPath, new DownloadItem(ms.getMediapath(), ms.getMediaSize(), localPath));
					}
				} else if("voice".equals(ms.getMediatype())) {
					String localPath = StoragePathUtils.getAudioDir(context) + UriPathUtils.toSafePath(ms.getMediapath());
					if(!StringUtils.isEmpty(ms.getMediapath()) && !(new File(localPath).exists()) &&
						!pendingTasks.containsKey(localPath)) {
						totalSize = totalSize + (long) ms.getMediaSize();
						pendingTasks.put(localPath, new DownloadItem(ms.getMediapath(), ms.getMediaSize(), localPath));
					}
				} else {
					StoragePathUtils.getImageDir(context);
				}
			}
		}
	}

	/**
	 * Only one task runs at a time; the pool is rebuilt here because stop shuts it down and sets
	 * it to null.
	 */
	private void startTask() {
		if(downloadTask == null) {
			if(executor == null) {
				executor = newExecutor();
			}
			downloadTask = new DownloadTask(pendingTasks, progressCallback);
			downloadTask.executeOnExecutor(executor);
		}
	}

	/**
	 * The callback has to be set before startTask, because startTask passes the current
	 * progressCallback to the new task.
	 */
	public void start() {
		progressCallback = new DownloadTask.DownloadProgressCallback() {
			@Override
			public void onError(int code) {
				// Errors reach the listener even when running is false.
				listener.onStatusChanged(code);
			}

			@Override
			public void onProgress(long totalSize, long downloadedSize, long receivedSize, boolean completed) {
				// The callback's own totalSize is ignored; the listener always gets this manager's
				// totals, in the order downloaded then total.
				DownloadManager.this.downloadedSize = DownloadManager.this.downloadedSize + downloadedSize;
				// check if completed stop downloading task.
				if(completed) {
					// Completion counts as final only when no queued items are left; the finished
					// task is cancelled and dropped so a later startTask can create a new one.
					if(pendingTasks.values().size() == 0) {
						if(running) {
							if(downloadTask != null && !downloadTask.isCancelled()){
								downloadTask.cancel(true);
								downloadTask = null;
							}
							listener.onProgress(DownloadManager.this.downloadedSize, DownloadManager.this.totalSize,
								receivedSize, true);
						}
					} else {
						if(running) {
							listener.onProgress(DownloadManager.this.downloadedSize, DownloadManager.this.totalSize,
								receivedSize, false);
						}
					}
				} else {
					if(running) {
						listener.onProgress(DownloadManager.this.downloadedSize, DownloadManager.this.totalSize,
							receivedSize, false);
					}
				}
			}
		};
		running = true;
		startTask();
	}

	// prepare the download dirs and collect the pending media with their total size.
	public void startDownload(NewCourseDownloadInfo newCourseDownloadBean) {
		// Returns without work on a repeat call or a null course or media list, and started stays
		// false for the null cases.
		if (started) return;
		if (null == newCourseDownloadBean) return;
		if (null == newCourseDownloadBean.getMediaDownload()) return;

		// create dir for download.
		String itemVideoPath = StoragePathUtils.getVideoDir(context);
		File videoPath = new File(itemVideoPath);
		if(!videoPath.exists()) {
			// mkdir creates a single level only, so the parent directory must already exist.
			videoPath.mkdir();
		}

		// The directory string is joined with ".nomedia" without adding a separator, so it needs a
		// trailing separator for the file to land inside. An empty .nomedia file tells Android
		// media scanners to skip the folder; a failure to create it is only logged.
		String videoNomedia = itemVideoPath + ".nomedia";
		File file = new File(videoNomedia);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				AppLog.error(DownloadManager.class.getSimpleName(), e);
			}
		}

		String itemImagePath = StoragePathUtils.getImageDir(context);
		File imagePath = new File(itemImagePath);
		if(!imagePath.exists()){
			imagePath.mkdir();
		}

		String imageNomedia = itemImagePath + ".nomedia";
		file = new File(imageNomedia);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				AppLog.error(DownloadManager.class.getSimpleName(), e);
			}
		}

		String itemAudioPath = StoragePathUtils.getAudioDir(context);
		File audioPath = new File(itemAudioPath);
		if(!audioPath.exists()){
			audioPath.mkdir();
		}

		file = new File(itemAudioPath + ".nomedia");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				AppLog.error(DownloadManager.class.getSimpleName(), e);
			}
		}

		// collect all tasks for downloading.
		collectTasks(newCourseDownloadBean);

		// make flags for starting download.
		started = true;
	}

	public long getTotalSize() {
		return this.totalSize;
	}

	public void stop() {
		// Cleared before the cancel so that callbacks arriving during shutdown make no listener
		// calls.
		this.running = false;
		if(downloadTask != null) {
			downloadTask.cancelDownload();
			downloadTask = null;
		}
		if(executor != null) {
			executor.shutdown();
			executor = null;
		}
		pendingTasks.clear();
		totalSize = 0;
		downloadedSize = 0;
		started = false;
	}

	public interface ProgressListener {
		void onStatusChanged(int status);
		void onProgress(long downloadedSize, long totalSize, long receivedSize, boolean completed);
	}

	/**
	 * One queued download: the remote media path, its size and the local file it is written to.
	 */
	public class DownloadItem {
		private String path;
		private long size;
		private String localPath;

		public DownloadItem (String path, long size, String localPath) {
			this.path = path;
			this.size = size;
			this.localPath = localPath;
		}

		public String getPath() {
			return path;
		}

		public String getLocalPath() {
			return localPath;
		}
	}
}
