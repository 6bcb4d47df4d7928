// Stand-in for afinal's net.tsz.afinal.FinalHttp (the library isn't served): download fetches the
// url with HttpURLConnection on a worker thread into the target file and reports progress, success
// or failure to the callback on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * This stub returns nothing, unlike afinal, whose download returns an HttpHandler for the
     * running request, so a download started here cannot be held or stopped by the caller.
     */
    public void download(final String url, final String target, final AjaxCallBack<File> callback) {
        new Thread("FinalHttp download") {
            @Override
            public void run() {
                final File file = new File(target);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        int code = connection.getResponseCode();
                        if (code != HttpURLConnection.HTTP_OK) {
                            fail(null, "HTTP " + code);
                            return;
                        }
                        final long count = connection.getContentLengthLong();
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            long current = 0;
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                                current += n;
                                if (count > 0) {
                                    final long done = current;
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onLoading(count, done);
                                        }
                                    });
                                }
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file);
                        }
                    });
                } catch (Exception e) {
                    fail(e, String.valueOf(e.getMessage()));
                }
            }

            private void fail(final Throwable t, final String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(t, msg);
                    }
                });
            }
        }.start();
    }
}
