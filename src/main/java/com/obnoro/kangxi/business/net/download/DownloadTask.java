/*
 * Downloads a batch of files on an AsyncTask worker thread, taking entries from a shared map until
 * it is empty. Each pass reads the first value in iteration order, fetches its path, streams the
 * body into localPath plus ".tmp", and renames that file to localPath. Bytes are reported through
 * DownloadProgressCallback. Each pass removes an entry: the first key after success or a non-2xx
 * status, or the key equal to localPath after an exception. cancelDownload aborts the current HTTP
 * call and cancels the task.
 */
package com.obnoro.kangxi.business.net.download;

import android.os.AsyncTask;
import android.util.Log;

import com.obnoro.kangxi.business.choice.DownloadManager;
import com.obnoro.kangxi.framework.component.net.LoggingInterceptor;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends AsyncTask<Void, Long, Boolean> {

    private String url;
    private String localPath;
    private String tmpPath;

    /**
     * The caller's own map: entries are removed from it here as downloads finish or fail.
     */
    private Map<String, DownloadManager.DownloadItem> tasks;
    private DownloadManager.DownloadItem item;
    private Call call;

    /**
     * Called directly on the worker thread, not through publishProgress, so receivers must switch
     * threads before touching views.
     */
    private DownloadProgressCallback progressCallback;


    public DownloadTask(Map<String, DownloadManager.DownloadItem> items, DownloadProgressCallback callback) {
        this.tasks = items;
        this.progressCallback = callback;
    }

    protected Boolean download(Void... params) {

        // A null or empty map finishes at once; every return in this method is true.
        if (tasks == null || tasks.size() == 0) {
            return true;
        }

        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .addInterceptor(new LoggingInterceptor(1))
                .build();

        // Builds a fresh iterator on each pass, so this only tests whether the map still has
        // entries.
        while (tasks.values().iterator().hasNext() != false) {

            item = tasks.values().iterator().next();
            url = item.getPath();
            Log.e("hhhh", "" + url);
            localPath = item.getLocalPath();
            tmpPath = localPath + ".tmp";

            try {
                Request request = new Request.Builder().url(NetRequest.resolveUrl(url)).build();
                // Cancellation is checked once per file, before its call. A file that is already
                // streaming stops only when cancelDownload cancels its call.
                if (isCancelled()) {
                    return true;
                }

                call = client.newCall(request);
                Response response = call.execute();

                if (!response.isSuccessful()) {
                    AppLog.error("DownloadProgress", "respose code:" + response.code() + " url:" + url);
                    progressCallback.onError(response.code());
                    // On a non-2xx status the first key in iteration order is removed and the loop
                    // moves on to the next entry.
                    tasks.remove(tasks.keySet().iterator().next());
                    continue;
                }

                saveResponse(response);
            } catch (Exception ex) {

                AppLog.error("DownloadProgress", ex);
                progressCallback.onError(-1);
                // Removes the entry whose key equals localPath.
                tasks.remove(localPath);
            }

        }

        return true;
    }

    /**
     * cancel(true) also interrupts the worker thread. Cancelling the call makes a blocking execute
     * or read throw, and the catch blocks report that as error -1.
     */
    public void cancelDownload() {
        if (call != null) {
            call.cancel();
        }
        super.cancel(true);
    }

    public void saveResponse(Response response) throws IOException {
        InputStream is = null;
        // 8 KB buffer. For example, a 20000-byte body read in full chunks reports totals 8192,
        // 16384 and 20000 with increments 8192, 8192 and 3616. A final call follows with increment
        // 0 and finished set to true.
        byte[] buf = new byte[8192];
        long total = 0;
        long increment = 0;
        FileOutputStream output = null;
        try {
            File outFile = new File(tmpPath);
            // Removes any partial file left by an earlier attempt.
            if (outFile.exists()) {
                outFile.delete();
            }

            is = response.body().byteStream();
            // -1 when the Content-Length header is missing.
            long sum = response.body().contentLength();
            output = new FileOutputStream(tmpPath);

            int len;
            while ((len = is.read(buf)) != -1) {
                total += len;
                increment = len;
                output.write(buf, 0, len);
                progressCallback.onProgress(total, increment, sum, false);
                increment = 0;
            }

            // The rename runs only after the read loop ends, so a stream that fails midway leaves
            // its bytes in the .tmp file.
            outFile.renameTo(new File(localPath));

            // to clear下载完的
            tasks.remove(tasks.keySet().iterator().next());

            // to refresh progress
            progressCallback.onProgress(total, increment, sum, true);
            output.flush();
        } catch (Exception ex) {
            if (!isCancelled()) {
                AppLog.error("DownloadProgress", ex);
            }
            // The error is reported even after cancellation; only the logging is skipped.
            progressCallback.onError(-1);
            tasks.remove(localPath);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }

            if (output != null) {
                try {
                    output.close();
                } catch (IOException ex) {
                } catch (Exception ex) {
                    if (output != null) {
                        output.close();
                    }
                }
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... param) {
        return download(param);
    }


    public interface DownloadProgressCallback {
        void onProgress(long total, long increment, long sum, boolean finished);
        void onError(int errorcode);
    }
    
}
