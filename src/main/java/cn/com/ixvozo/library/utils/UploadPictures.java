/*
 * Writes the multipart body by hand over HttpURLConnection. The arg part is encoded on the
 * caller's thread; the file parts and the closing boundary are streamed on a new thread. Each
 * outcome is reduced to either a body string or an error text, then posted once to the main
 * looper.
 */
package cn.com.ixvozo.library.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Posts the form field "arg" and the files as "file0", "file1", ... in one multipart request
 * (the field names NetImplYxt.doUploadFiles uses), on a background thread. The handler is called on
 * the main thread: onSuccess with the whole response body for HTTP 200, otherwise onError.
 */
public class UploadPictures {

    /**
     * This text must not occur inside any part; it goes in the Content-Type header, opens each
     * part as "--" plus itself, and ends the body with a trailing "--".
     */
    private static final String BOUNDARY = "----yxtUploadBoundary7MA4YWxkTrZu0gW";
    /**
     * Multipart framing needs CRLF line ends, not a bare newline.
     */
    private static final String LINE = "\r\n";

    /**
     * The declared exception comes only from encoding argPart here; failures during the transfer
     * reach handler.onError instead.
     */
    public static void multiUploadFile(final String url, List<String> filePaths, String arg,
                                       final JSONResultHandler handler) throws UnsupportedEncodingException {
        // Built by string concatenation, so a null arg is sent as the text "null".
        final byte[] argPart = ("--" + BOUNDARY + LINE
                + "Content-Disposition: form-data; name=\"arg\"" + LINE
                + "Content-Type: text/plain; charset=UTF-8" + LINE + LINE
                + arg + LINE).getBytes("UTF-8");
        // Copied into an array before the thread starts; a null list sends only the arg part.
        final String[] paths = filePaths == null ? new String[0] : filePaths.toArray(new String[0]);
        // Created on the calling thread but bound to the main looper, so the handler callback
        // always runs on the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error;
                HttpURLConnection conn = null;
                OutputStream out = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(60000);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    out = conn.getOutputStream();
                    out.write(argPart);
                    for (int i = 0; i < paths.length; i++) {
                        File file = new File(paths[i]);
                        // The part index follows list order, so the first path is sent as file0;
                        // filename is only the file's last path segment.
                        out.write(("--" + BOUNDARY + LINE
                                + "Content-Disposition: form-data; name=\"file" + i + "\"; filename=\""
                                + file.getName() + "\"" + LINE
                                + "Content-Type: application/octet-stream" + LINE + LINE).getBytes("UTF-8"));
                        // A missing or unreadable file throws here, ending the whole request with
                        // onError.
                        InputStream in = new FileInputStream(file);
                        try {
                            copy(in, out);
                        } finally {
                            in.close();
                        }
                        // Each part's bytes must be followed by CRLF before the next boundary
                        // line.
                        out.write(LINE.getBytes("UTF-8"));
                    }
                    out.write(("--" + BOUNDARY + "--" + LINE).getBytes("UTF-8"));
                    // Closing finishes the request body before getResponseCode waits for the
                    // reply.
                    out.close();
                    int code = conn.getResponseCode();
                    // Only exactly 200 succeeds; any other status, such as 201, is reported as
                    // "HTTP 201".
                    if (code == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        InputStream in = conn.getInputStream();
                        copy(in, bytes);
                        in.close();
                        // The whole reply is buffered and decoded as UTF-8 whatever charset the
                        // server declares.
                        body = bytes.toString("UTF-8");
                        error = null;
                    } else {
                        error = "HTTP " + code;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Catches every exception, so the error text is its toString.
                    error = e.toString();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (java.io.IOException ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Final copies let the main-thread Runnable capture the outcome; a null message
                // marks success.
                final String result = body;
                final String message = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            handler.onSuccess(result);
                        } else {
                            handler.onError(message);
                        }
                    }
                });
            }
        }).start();
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
