/* Stand-in for the WVersionManager library, which no registry serves: only the members the app calls. */
package com.winsontan520.wversionmanager.library;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the version content URL off the main thread and hands the text to the listener on the
 * main thread, so a listener set right after checkVersion() receives it.
 */
public class WVersionManager {
    private final Activity activity;
    private String versionContentUrl;
    private OnReceiveListener onReceiveListener;

    public WVersionManager(Activity activity) {
        this.activity = activity;
    }

    public void setVersionContentUrl(String versionContentUrl) {
        this.versionContentUrl = versionContentUrl;
    }

    public void setOnReceiveListener(OnReceiveListener listener) {
        onReceiveListener = listener;
    }

    public void checkVersion() {
        new AsyncTask<Void, Void, String>() {
            private int status = -1;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(versionContentUrl).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while (in != null && (n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    connection.disconnect();
                    return out.toString("UTF-8");
                } catch (Exception e) {
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String content) {
                if (onReceiveListener != null && !activity.isFinishing()) {
                    // The returned boolean is ignored and no dialog is shown, whereas the library
                    // shows its own update dialog when the listener returns true.
                    onReceiveListener.onReceive(status, content);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
