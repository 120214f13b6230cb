package app.filetask;

import android.os.ConditionVariable;

import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.HttpDownloader;
import com.pelvorix.fs.FileObjectFactory;

/**
 * Downloads a URL into a folder, under the json "title" when one is set and the URL's last segment
 * otherwise. On success the result value is the saved file's path.
 */
public class FileTask extends Task implements HttpDownloader.DownloadListener {

	public boolean openAfterDownload = false;

	private FileObjectFactory factory;
	private String url;
	private String targetDir;
	private String savePath;
	private ConditionVariable finished = new ConditionVariable();
	private Throwable error;

	public FileTask(FileObjectFactory factory, String url, String targetDir) {
		this.factory = factory;
		this.url = url;
		this.targetDir = targetDir;
		this.restartable = true;
		putField("url", url);
		TaskManager.getInstance().add(this);
	}

	public String getSavePath() {
		return savePath;
	}

	@Override
	public boolean canRun() {
		String name = getJson().optString("title");
		if (name.length() == 0) {
			name = FileUtils.getFileName(url);
			// the download list's row names the task by its title
			putField("title", name);
		}
		savePath = targetDir.endsWith("/") ? targetDir + name : targetDir + "/" + name;
		putField("target", savePath);
		factory.mkdirs(targetDir);
		finished.close();
		error = null;
		HttpDownloader downloader = new HttpDownloader(url);
		downloader.setPath(savePath);
		downloader.setListener(this);
		downloader.start();
		while (!finished.block(500)) {
			if (resumeAfterDecision()) {
				downloader.cancel();
				return false;
			}
		}
		if (error != null) {
			setResult(10000, new TaskResult.ErrorInfo(String.valueOf(error.getMessage()), (Exception) null));
			return false;
		}
		// The finished row of the task:// list shows the saved size and the time it ended.
		putField("size", new java.io.File(savePath).length());
		putField("end_time", System.currentTimeMillis());
		setResult(0, savePath);
		return true;
	}

	@Override
	public void downloadStarted(Object token) {
	}

	@Override
	public void downloadCompleted(Object token) {
		finished.open();
	}

	@Override
	public void downloadError(Object token, Throwable error) {
		this.error = error;
		finished.open();
	}

	@Override
	public void downloadProgress(Object token, long total, long current) {
		stats.total = total;
		stats.done = current;
		stats.processedSize = current;
		dispatchInfo(stats);
	}
}
