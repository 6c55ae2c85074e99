// Stand-in for Fast Android Networking (not served by any registry here): an HTTP GET saved to a file on a worker thread, the listener answered on the main thread.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AndroidNetworking {

    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, new File(dirPath, fileName));
    }

    public static class DownloadRequest {
        private final String url;
        private final File file;

        DownloadRequest(String url, File file) {
            this.url = url;
            this.file = file;
        }

        /**
         * The tag is dropped, so unlike the library no request can be cancelled by its tag.
         */
        public DownloadRequest setTag(Object tag) {
            return this;
        }

        /**
         * The priority is ignored: each download starts at once on its own thread instead of being
         * ordered by priority.
         */
        public DownloadRequest setPriority(Priority priority) {
            return this;
        }

        public DownloadRequest build() {
            return this;
        }

        public void startDownload(DownloadListener listener) {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                ANError error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int status = connection.getResponseCode();
                    // Any status outside 2xx becomes an error carrying that status, and nothing is
                    // written to the file.
                    if (status / 100 != 2) {
                        error = new ANError(status, "responseFromServerError");
                    } else {
                        file.getParentFile().mkdirs();
                        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                            in.transferTo(out);
                        }
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // A failure to connect or to save gives code 0 with the exception text
                    // appended to the library's detail string.
                    error = new ANError(0, "connectionError: " + e);
                }
                ANError result = error;
                main.post(() -> {
                    if (result == null) {
                        listener.onDownloadComplete();
                    } else {
                        listener.onError(result);
                    }
                });
            }, "download").start();
        }
    }
}
