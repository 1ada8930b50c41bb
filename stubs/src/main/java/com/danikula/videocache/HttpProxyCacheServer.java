// Stand-in for AndroidVideoCache's HttpProxyCacheServer (library that can't be had here): a small
// caching proxy on loopback. getProxyUrl gives a file: URL for a URL already cached, else
// http://127.0.0.1:<port>/<encoded URL>; reading that address fetches the original with OkHttp and
// writes it into the cache (the app's cache folder, video-cache/) as it passes through. A whole
// download goes on into the cache even when the reader stops early; a range request passes through
// uncached.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";

    /**
     * No size limit is kept here, so files stay in video-cache until something deletes them,
     * whereas the library's default configuration trims its cache to 512 MB, dropping the least
     * recently used files first.
     */
    private final File cacheDir;
    /**
     * Origin fetches go through OkHttp in this stub, whereas the library opens its own
     * HttpURLConnection for each source.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private ServerSocket serverSocket;

    /**
     * Unlike the library, whose constructor starts the proxy's server socket right away, this stub
     * opens it in port() on the first getProxyUrl call for an uncached URL.
     */
    public HttpProxyCacheServer(Context context) {
        File base = context.getExternalCacheDir();
        cacheDir = new File(base != null ? base : context.getCacheDir(), "video-cache");
    }

    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.isFile()) return Uri.fromFile(cached).toString();
        try {
            return "http://127.0.0.1:" + port() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            Log.w(TAG, "Proxy not started, using the original URL", e);
            return url;
        }
    }

    public boolean isCached(String url) {
        return cacheFile(url).isFile();
    }

    /** The MD5 of the URL, with the extension of its last path segment so players know the type. */
    private File cacheFile(String url) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            name = String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String segment = Uri.parse(url).getLastPathSegment();
        int dot = segment == null ? -1 : segment.lastIndexOf('.');
        if (dot >= 0 && segment.length() - dot <= 5) name += segment.substring(dot);
        return new File(cacheDir, name);
    }

    private synchronized int port() throws IOException {
        if (serverSocket == null) {
            ServerSocket socket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
            Thread acceptor = new Thread(() -> accept(socket), TAG);
            acceptor.setDaemon(true);
            acceptor.start();
            serverSocket = socket;
        }
        return serverSocket.getLocalPort();
    }

    private void accept(ServerSocket socket) {
        while (true) {
            try {
                Socket connection = socket.accept();
                workers.execute(() -> serve(connection));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket connection) {
        try (Socket socket = connection) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String[] requestLine = readLine(in).split(" ");
            String range = null;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase(Locale.ROOT).startsWith("range:")) range = line.substring(6).trim();
            }
            if (requestLine.length < 2 || requestLine[1].length() < 2) {
                writeHead(out, 400, "Bad Request", null, 0, null);
                return;
            }
            String url = URLDecoder.decode(requestLine[1].substring(1), "UTF-8");
            File cached = cacheFile(url);
            if (cached.isFile()) {
                serveFile(cached, range, out);
                return;
            }
            Request.Builder request = new Request.Builder().url(url);
            if (range != null) request.header("Range", range);
            try (Response response = client.newCall(request.build()).execute()) {
                ResponseBody body = response.body();
                MediaType type = body.contentType();
                writeHead(out, response.code(), response.message(), type == null ? null : type.toString(),
                        body.contentLength(), response.header("Content-Range"));
                if (response.code() == 200 && range == null) {
                    passAndCache(body.byteStream(), out, cached);
                } else {
                    pass(body.byteStream(), out, null);
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Proxy request failed", e);
        }
    }

    private void serveFile(File file, String range, OutputStream out) throws IOException {
        long length = file.length();
        long start = 0;
        long end = length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", 2);
            if (!bounds[0].isEmpty()) start = Long.parseLong(bounds[0]);
            if (bounds.length > 1 && !bounds[1].isEmpty()) end = Math.min(end, Long.parseLong(bounds[1]));
        }
        if (range == null) {
            writeHead(out, 200, "OK", null, length, null);
        } else {
            writeHead(out, 206, "Partial Content", null, end - start + 1, "bytes " + start + "-" + end + "/" + length);
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(start);
            byte[] buffer = new byte[64 * 1024];
            for (long left = end - start + 1; left > 0; ) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) break;
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }

    /** The reader may go away; the download still finishes into the cache. */
    private void passAndCache(InputStream body, OutputStream out, File cached) throws IOException {
        cacheDir.mkdirs();
        // Each connection downloads into its own temp file, so two readers of one uncached URL
        // fetch it twice, whereas the library shares one download per URL among all its clients.
        File partial = File.createTempFile(cached.getName(), ".download", cacheDir);
        try {
            try (OutputStream file = new FileOutputStream(partial)) {
                pass(body, out, file);
            }
            if (!cached.isFile() && !partial.renameTo(cached)) throw new IOException("Cannot write " + cached);
        } finally {
            partial.delete();
        }
    }

    private static void pass(InputStream body, OutputStream out, OutputStream copy) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        boolean readerThere = true;
        for (int n; (n = body.read(buffer)) != -1; ) {
            if (copy != null) copy.write(buffer, 0, n);
            if (readerThere) {
                try {
                    out.write(buffer, 0, n);
                } catch (IOException e) {
                    if (copy == null) throw e;
                    readerThere = false;
                }
            }
        }
    }

    private static void writeHead(OutputStream out, int code, String message, String contentType,
                                  long contentLength, String contentRange) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(' ').append(message).append("\r\n");
        if (contentType != null) head.append("Content-Type: ").append(contentType).append("\r\n");
        if (contentLength >= 0) head.append("Content-Length: ").append(contentLength).append("\r\n");
        if (contentRange != null) head.append("Content-Range: ").append(contentRange).append("\r\n");
        head.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
