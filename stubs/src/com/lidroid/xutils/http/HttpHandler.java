// Stand-in for xUtils 2 com.lidroid.xutils.http.HttpHandler: one running request, which the caller can cancel.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Sends the request with HttpURLConnection on a fixed pool of three daemon threads and starts it
 * from the constructor, whereas xUtils 2 sends its requests through Apache HttpClient.
 */
public class HttpHandler<T> implements Runnable {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "xutils-http");
        t.setDaemon(true);
        return t;
    });
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String method;
    private final String url;
    private final RequestParams params;
    private final int timeout;
    private final String target;
    private final boolean autoResume;
    private final RequestCallBack<T> callback;
    private final Future<?> future;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private long lastProgress;

    /** Starts the request: onStart is posted to the main looper, then the request runs on the pool. */
    public HttpHandler(String method, String url, RequestParams params, int timeout, String target,
                       boolean autoResume, RequestCallBack<T> callback) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.timeout = timeout;
        this.target = target;
        this.autoResume = autoResume;
        this.callback = callback;
        post(callback::onStart);
        this.future = POOL.submit(this);
    }

    /** Stops the request. No callback is made after this. */
    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
        future.cancel(true);
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method);
            long resumeFrom = 0;
            if (target != null) {
                File file = new File(target);
                if (autoResume && file.isFile() && file.length() > 0) {
                    resumeFrom = file.length();
                    conn.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
                }
            } else if (params != null) {
                writeBody(conn);
            }
            int status = conn.getResponseCode();
            // A 416 on a resumed download counts as success in this stub, handing back the file as
            // it already is, whereas xUtils 2 reports it through onFailure as an HttpException
            // with code 416.
            if (target != null && resumeFrom > 0 && status == 416) {
                // The server has nothing after the bytes already there: the file is complete.
                conn.disconnect();
                succeed(new File(target));
                return;
            }
            if (status >= 300) {
                String reason = conn.getResponseMessage();
                conn.disconnect();
                fail(new HttpException(status, reason), reason);
                return;
            }
            if (target != null) {
                succeed(download(conn, status == 206 ? resumeFrom : 0));
            } else {
                succeed(readString(conn));
            }
        } catch (IOException e) {
            fail(new HttpException(e), e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private void succeed(Object result) {
        final ResponseInfo<T> info = new ResponseInfo<>((T) result);
        post(() -> callback.onSuccess(info));
    }

    private void fail(final HttpException e, final String msg) {
        post(() -> callback.onFailure(e, msg));
    }

    private void post(final Runnable r) {
        main.post(() -> {
            if (!cancelled) {
                r.run();
            }
        });
    }

    private void progress(final long total, final long current, final boolean uploading, boolean force) {
        long now = System.currentTimeMillis();
        if (force || now - lastProgress >= PROGRESS_INTERVAL_MS) {
            lastProgress = now;
            post(() -> callback.onLoading(total, current, uploading));
        }
    }

    private void writeBody(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        if (params.bodyEntity != null) {
            Header type = params.bodyEntity.getContentType();
            if (type != null) {
                conn.setRequestProperty("Content-Type", type.getValue());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            params.bodyEntity.writeTo(body);
            send(conn, toParts(body.toByteArray()), false);
        } else if (params.fileParams.isEmpty()) {
            StringBuilder form = new StringBuilder();
            for (String[] p : params.stringParams) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                        .append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            send(conn, toParts(form.toString().getBytes("UTF-8")), false);
        } else {
            String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            List<Object> parts = new ArrayList<>();
            for (String[] p : params.stringParams) {
                parts.add(utf8("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + (p[1] == null ? "" : p[1]) + "\r\n"));
            }
            for (Object[] f : params.fileParams) {
                File file = (File) f[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                parts.add(utf8("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                        + (type == null ? "application/octet-stream" : type) + "\r\n\r\n"));
                parts.add(file);
                parts.add(utf8("\r\n"));
            }
            parts.add(utf8("--" + boundary + "--\r\n"));
            send(conn, parts, true);
        }
    }

    private static List<Object> toParts(byte[] bytes) {
        List<Object> parts = new ArrayList<>();
        parts.add(bytes);
        return parts;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(Charset.forName("UTF-8"));
    }

    /** Writes the parts (byte arrays and files) with a fixed Content-Length, reporting upload progress. */
    private void send(HttpURLConnection conn, List<Object> parts, boolean reportProgress) throws IOException {
        long total = 0;
        for (Object part : parts) {
            total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        conn.setFixedLengthStreamingMode(total);
        long done = 0;
        try (OutputStream out = conn.getOutputStream()) {
            byte[] buf = new byte[8192];
            for (Object part : parts) {
                try (InputStream in = part instanceof File
                        ? new FileInputStream((File) part) : new ByteArrayInputStream((byte[]) part)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        checkCancelled();
                        out.write(buf, 0, n);
                        done += n;
                        if (reportProgress) {
                            progress(total, done, true, done == total);
                        }
                    }
                }
            }
        }
    }

    private String readString(HttpURLConnection conn) throws IOException {
        String charset = "UTF-8";
        String type = conn.getContentType();
        if (type != null) {
            for (String piece : type.split(";")) {
                piece = piece.trim();
                if (piece.toLowerCase().startsWith("charset=")) {
                    charset = piece.substring(8).replace("\"", "");
                }
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                checkCancelled();
                body.write(buf, 0, n);
            }
        }
        return new String(body.toByteArray(), charset);
    }

    /** Writes the response to the target file, appending after resumeFrom bytes when the server sent a range. */
    private File download(HttpURLConnection conn, long resumeFrom) throws IOException {
        File file = new File(target);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long length = conn.getContentLengthLong();
        long total = length < 0 ? -1 : resumeFrom + length;
        long current = resumeFrom;
        progress(total, current, false, true);
        try (InputStream in = conn.getInputStream();
             OutputStream out = new FileOutputStream(file, resumeFrom > 0)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                checkCancelled();
                out.write(buf, 0, n);
                current += n;
                progress(total, current, false, false);
            }
        }
        progress(total < 0 ? current : total, current, false, true);
        return file;
    }

    private void checkCancelled() throws IOException {
        if (cancelled) {
            throw new IOException("cancelled");
        }
    }
}
