// A small stand-in for the xUtils 2 library (com.lidroid.xutils, not served by any registry),
// written from the app's calls: only the members the app uses.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP with HttpURLConnection: the request runs on a background thread; onStart, onLoading,
 * onSuccess and onFailure run on the main looper.
 */
public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;

    /** POSTs the body parameters form-encoded (UTF-8); result is the answer's body. */
    public <T> void send(final HttpRequest.HttpMethod method, final String url,
            final RequestParams params, final RequestCallBack<T> callBack) {
        final Handler main = start(callBack);
        background(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    conn.setRequestMethod(method.name());
                    byte[] body = params.toString().getBytes("UTF-8");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                    if (!checkStatus(conn, main, callBack)) {
                        return;
                    }
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    InputStream in = conn.getInputStream();
                    try {
                        copy(in, buf, -1, null, null);
                    } finally {
                        in.close();
                    }
                    @SuppressWarnings("unchecked")
                    T result = (T) buf.toString("UTF-8");
                    success(main, callBack, result);
                } catch (Exception e) {
                    failure(main, callBack, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /** GETs url into the file target (its folder made if missing); autoResume is not supported. */
    public void download(final String url, final String target, boolean autoResume,
            final RequestCallBack<File> callBack) {
        final Handler main = start(callBack);
        background(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                File file = new File(target);
                try {
                    conn = open(url);
                    if (!checkStatus(conn, main, callBack)) {
                        return;
                    }
                    File parent = file.getAbsoluteFile().getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(in, out, conn.getContentLength(), main, callBack);
                    } finally {
                        out.close();
                        in.close();
                    }
                    success(main, callBack, file);
                } catch (Exception e) {
                    file.delete();
                    failure(main, callBack, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /** Calls onStart at once when on the main looper, else posts it there. */
    private static Handler start(final RequestCallBack<?> callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.onStart();
        } else {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onStart();
                }
            });
        }
        return main;
    }

    private static void background(Runnable task) {
        Thread thread = new Thread(task, "HttpUtils");
        thread.setDaemon(true);
        thread.start();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setUseCaches(false);
        return conn;
    }

    /** Posts onFailure and answers false for a status other than 200. */
    private static boolean checkStatus(HttpURLConnection conn, Handler main,
            final RequestCallBack<?> callBack) throws IOException {
        final int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK) {
            return true;
        }
        final String msg = code + " " + conn.getResponseMessage();
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(new HttpException(msg), msg);
            }
        });
        return false;
    }

    /** Copies in to out; with a callback and a known total, posts onLoading as it goes. */
    private static void copy(InputStream in, OutputStream out, final long total, Handler main,
            final RequestCallBack<?> callBack) throws IOException {
        byte[] b = new byte[8192];
        long current = 0;
        long reported = 0;
        int n;
        while ((n = in.read(b)) != -1) {
            out.write(b, 0, n);
            current += n;
            if (callBack != null && total > 0 && (current - reported >= 65536 || current >= total)) {
                reported = current;
                final long now = current;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(total, now, false);
                    }
                });
            }
        }
    }

    private static <T> void success(Handler main, final RequestCallBack<T> callBack, T result) {
        final ResponseInfo<T> info = new ResponseInfo<T>(result);
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private static void failure(Handler main, final RequestCallBack<?> callBack, Exception e) {
        final String msg = String.valueOf(e);
        final HttpException error = new HttpException(msg, e);
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
