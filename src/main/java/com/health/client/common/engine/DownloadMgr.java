/*
 * Downloads a URL into a local file on background threads and reports a result code to a listener.
 * downloadFile rejects empty input and calls after stop, keeps at most one task per local path in
 * mTasks, and queues a Task on the two-thread thumbnail pool or the single-thread file pool. Each
 * Task streams into a temp file, checks its volatile cancel flag between reads, renames the temp
 * onto the target, removes itself from mTasks and then calls the listener. cancel and stop set
 * that flag under the mTasks lock; stop also shuts both pools down for good.
 */
package com.health.client.common.engine;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.health.client.common.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//
// Downloads remote files into local paths on background threads.
// Results: 0 ok, -1 cancelled, 109 the server refused the file (HTTP error), 200 network/io error, 201 timeout.
//
public class DownloadMgr {

    public interface OnDownloadListener {
        // validFile: the downloaded file is a decodable image; bitmap is not decoded here (null)
        void onDownload(int result, boolean validFile, Bitmap bitmap);
        void onProgress(String localPath, int downloadedSize, int totalSize);
    }

    private static final int TIMEOUT_CONNECTION = 15000;
    /**
     * Both timeouts are in milliseconds: 15 s to connect, 30 s between reads.
     */
    private static final int TIMEOUT_SOCKET = 30000;

    // thumbnails have their own threads so large files don't hold them up
    private final ExecutorService mThumbnailExecutor = Executors.newFixedThreadPool(2);
    /**
     * A single thread, so non-thumbnail downloads run one after another.
     */
    private final ExecutorService mFileExecutor = Executors.newSingleThreadExecutor();
    // running tasks by local path
    private final Map<String, Task> mTasks = new HashMap<String, Task>();
    /**
     * Set only by stop and read under the mTasks lock; once true it is never reset.
     */
    private boolean mStop;

    /**
     * @return false if the download can't be started
     */
    public boolean downloadFile(String localPath, String url, boolean isThumbnail, OnDownloadListener l) {
        if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(url) || l == null) {
            return false;
        }
        synchronized (mTasks) {
            // After stop no download starts and false is returned.
            if (mStop) {
                return false;
            }
            // the same file is already on its way; its listener reports for every waiter
            if (mTasks.containsKey(localPath)) {
                // While the path is mapped, true is returned but l is not stored; only the first
                // caller's listener hears the result.
                return true;
            }
            Task task = new Task(localPath, url, l);
            mTasks.put(localPath, task);
            (isThumbnail ? mThumbnailExecutor : mFileExecutor).execute(task);
        }
        return true;
    }

    /**
     * Cancels the downloads of the url; the listener gets -1.
     */
    public boolean cancel(String url) {
        boolean found = false;
        synchronized (mTasks) {
            Iterator<Task> it = mTasks.values().iterator();
            while (it.hasNext()) {
                Task task = it.next();
                // Every task with this url is flagged and unmapped, whatever its local path; a
                // running task sees the flag at its next read check.
                if (task.mUrl.equals(url)) {
                    task.mCanceled = true;
                    it.remove();
                    found = true;
                }
            }
        }
        return found;
    }

    public void stop() {
        synchronized (mTasks) {
            mStop = true;
            for (Task task : mTasks.values()) {
                task.mCanceled = true;
            }
            mTasks.clear();
        }
        // shutdownNow interrupts running threads and discards queued tasks, so a task that never
        // started never calls its listener.
        mThumbnailExecutor.shutdownNow();
        mFileExecutor.shutdownNow();
    }

    private class Task implements Runnable {
        final String mLocalPath;
        final String mUrl;
        final OnDownloadListener mListener;
        volatile boolean mCanceled;

        Task(String localPath, String url, OnDownloadListener l) {
            mLocalPath = localPath;
            mUrl = url;
            mListener = l;
        }

        @Override
        public void run() {
            int result = download();
            synchronized (mTasks) {
                // The entry is removed only if it is still this task; after a cancel, a new
                // download for the same path may already hold that key.
                if (mTasks.get(mLocalPath) == this) {
                    mTasks.remove(mLocalPath);
                }
            }
            // The listener is called on the download thread; validFile is true only for result 0
            // and a file that Utils.isValidImage accepts.
            mListener.onDownload(result, result == 0 && Utils.isValidImage(mLocalPath), null);
        }

        private int download() {
            File file = new File(mLocalPath);
            // The temp name includes this task's identity hash, so two tasks for the same path
            // never write to one temp file.
            File tmp = new File(mLocalPath + "." + System.identityHashCode(this) + ".tmp");
            HttpURLConnection conn = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                conn = (HttpURLConnection) new URL(mUrl).openConnection();
                conn.setConnectTimeout(TIMEOUT_CONNECTION);
                conn.setReadTimeout(TIMEOUT_SOCKET);
                // Any status other than 200 returns 109 before anything is written.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return 109;
                }
                // -1 when the server sends no length; onProgress receives it unchanged.
                int total = conn.getContentLength();
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                in = conn.getInputStream();
                out = new FileOutputStream(tmp);
                byte[] buf = new byte[8192];
                int size = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    // The flag is checked after every read; a cancelled run returns -1 and the
                    // finally block deletes the partial temp file.
                    if (mCanceled) {
                        return -1;
                    }
                    out.write(buf, 0, n);
                    size += n;
                    mListener.onProgress(mLocalPath, size, total);
                }
                out.close();
                out = null;
                if (mCanceled) {
                    return -1;
                }
                // The old file is deleted first so the rename lands on a free path; a failed
                // rename returns 200.
                file.delete();
                return tmp.renameTo(file) ? 0 : 200;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                // A timeout gives 201 and any other I/O error 200, unless the task was cancelled,
                // which reports -1.
                return mCanceled ? -1 : 201;
            } catch (IOException e) {
                e.printStackTrace();
                return mCanceled ? -1 : 200;
            } finally {
                closeQuietly(in);
                closeQuietly(out);
                if (conn != null) {
                    conn.disconnect();
                }
                // After a successful rename the temp file no longer exists, so this only removes
                // leftovers of failed or cancelled runs.
                tmp.delete();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
