/*
 * Downloads one file on an AsyncTask worker thread and tells the caller when the task ends. The
 * constructor stores the target and creates the lecture directory. doInBackground fetches the URL,
 * streams the body into localPath plus ".tmp", and renames that file to localPath. download
 * returns true whenever it returns, and failures are only logged, so onPostExecute always calls
 * DownloadCallback.onResult with 0. A cancelled task goes to AsyncTask's onCancelled instead, and
 * the callback is not called.
 */
package com.obnoro.kangxi.business.net.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.framework.component.net.LoggingInterceptor;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask2 extends AsyncTask<Void, Long, Boolean> {

    private String url;
    private String localPath;
    private String tmpPath;

    private Call call;

    /**
     * Package-private; invoked on the UI thread from onPostExecute through finish.
     */
    DownloadCallback callback;

    public static interface DownloadCallback {
        public void onResult(int resultCode);
    }

    public DownloadTask2(Context context, String url, String localPath, DownloadCallback callback) {
        super();
        this.url = url;
        this.localPath = localPath;
        this.callback = callback;

        // Makes sure the lecture directory exists before any download runs; mkdir creates only
        // that one directory level.
        String lectureDir = StoragePathUtils.getLectureDir(context);
        File file = new File(lectureDir);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    protected Boolean download(Void... params) {
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .addInterceptor(new LoggingInterceptor(1))
                .build();

        tmpPath = localPath + ".tmp";

        try {
            Request request = new Request.Builder().url(NetRequest.resolveUrl(url)).build();
            Log.e("XXXX", "=========111" + isCancelled());
            // Checked once, before the request. After this point only cancelDownload's call.cancel
            // stops a running download.
            if (isCancelled()) {
                return true;
            }

            Log.e("XXXX", "=========222");
            call = client.newCall(request);
            Log.e("XXXX", "=========333");
            Response response = call.execute();
            Log.e("XXXX", "=========44");
            // A non-2xx status is logged and still returns true, so the caller gets the same
            // result as for a success.
            if (!response.isSuccessful()) {
                AppLog.error("DownloadProgress", "respose code:" + response.code() + " url:" + url);
                Log.e("XXXX", "=========555");
                return true;
            }

            Log.e("XXXX", "=========666");
            saveResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.error("DownloadProgress", e);
        } catch (Exception ex) {

            AppLog.error("DownloadProgress", ex);
        }

        return true;
    }

    /**
     * Cancels the in-flight call and the task with interruption. onPostExecute is then skipped, so
     * callback.onResult does not run.
     */
    public void cancelDownload() {
        if (call != null) {
            call.cancel();
        }
        super.cancel(true);
    }

    /**
     * Runs on the UI thread through onPostExecute. The result flag is ignored and 0 is reported
     * every time.
     */
    protected void finish(Boolean result) {
        super.onPostExecute(result);
        callback.onResult(0);

    }


    public void saveResponse(Response response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[8192];
        FileOutputStream output = null;
        try {
            File outFile = new File(tmpPath);
            // An existing .tmp is deleted and a missing one is created. Either way, the
            // FileOutputStream below opens the file fresh and empty.
            if (outFile.exists()) {
                outFile.delete();
            } else {
                outFile.createNewFile();
            }

            is = response.body().byteStream();
            // Only checks the header, and only when Content-Length is present.
            String contentLength = response.headers().get("Content-Length");
            if (contentLength != null) {
                // A non-numeric header throws NumberFormatException here, which is caught below,
                // so nothing is written for that response.
                Long.parseLong(contentLength);
            }
            output = new FileOutputStream(tmpPath);

            int len;
            while ((len = is.read(buf)) != -1) {
                output.write(buf, 0, len);
            }

            // Reached only after the whole body is read, so a broken stream leaves its bytes in
            // the .tmp file and localPath untouched.
            outFile.renameTo(new File(localPath));
            output.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (!isCancelled()) {
                AppLog.error("DownloadProgress", ex);
            }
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

    /**
     * Receives whatever onProgressUpdate is given and only logs it.
     */
    protected void reportProgress(Long... params) {
        Log.e("progredss", "" + params);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return this.download(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        this.finish(result);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        this.reportProgress(values);
    }
}
