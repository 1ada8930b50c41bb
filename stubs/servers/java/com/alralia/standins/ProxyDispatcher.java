// Stand-in for the network path to the fixed-address speech servers: a local HTTP proxy. The JVM's
// http.proxyHost/http.proxyPort point here, so a request such as
// "POST http://203.0.113.10:8881/recognize HTTP/1.1" arrives in proxy form; it is passed to the
// loopback stand-in registered for that host:port. Requests for any other address are refused
// with 502: nothing is forwarded off this machine.
package com.alralia.standins;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ProxyDispatcher {
    private final Map<String, Integer> routes = new ConcurrentHashMap<>();
    private final ServerSocket socket;

    ProxyDispatcher(Map<String, Integer> routes) throws IOException {
        this.routes.putAll(routes);
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "standin-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "standin-proxy-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) return;
            List<String> headers = new ArrayList<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) headers.add(line);
            String[] parts = requestLine.split(" ");
            // Only plain-http requests in proxy form are routed, so CONNECT tunnels for HTTPS and
            // origin-form requests are refused. Every refusal other than 502 is labelled "Method
            // Not Allowed".
            if (parts.length != 3 || !parts[1].startsWith("http://")) {
                refuse(out, 405, "only plain-http requests in proxy form are routed");
                return;
            }
            URI uri = URI.create(parts[1]);
            String hostPort = uri.getHost() + ":" + (uri.getPort() == -1 ? 80 : uri.getPort());
            Integer local = routes.get(hostPort);
            if (local == null) {
                refuse(out, 502, "no stand-in for " + hostPort + "; requests never leave this machine");
                return;
            }
            byte[] body = readBody(in, headers);
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) path += "?" + uri.getRawQuery();
            StringBuilder head = new StringBuilder(parts[0]).append(' ').append(path).append(" HTTP/1.1\r\n");
            for (String h : headers) {
                String name = h.substring(0, Math.max(0, h.indexOf(':'))).trim().toLowerCase(Locale.ROOT);
                if (name.equals("proxy-connection") || name.equals("connection") || name.equals("content-length")
                        || name.equals("transfer-encoding") || name.equals("keep-alive")) continue;
                head.append(h).append("\r\n");
            }
            head.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
            // Unlike a keep-alive proxy, both sockets close after a single exchange, and the
            // backend's answer is streamed back until the backend closes.
            try (Socket backend = new Socket(InetAddress.getLoopbackAddress(), local)) {
                OutputStream bout = backend.getOutputStream();
                bout.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                bout.write(body);
                bout.flush();
                // The answer goes back with "Connection: close": one request per proxy connection.
                InputStream bin = backend.getInputStream();
                StringBuilder answerHead = new StringBuilder(readLine(bin)).append("\r\n");
                for (String line = readLine(bin); line != null && !line.isEmpty(); line = readLine(bin)) {
                    if (!line.toLowerCase(Locale.ROOT).startsWith("connection:")) answerHead.append(line).append("\r\n");
                }
                answerHead.append("Connection: close\r\n\r\n");
                out.write(answerHead.toString().getBytes(StandardCharsets.ISO_8859_1));
                bin.transferTo(out);
                out.flush();
            }
        } catch (IOException ignored) {
            // the client went away; nothing to answer
        }
    }

    private static void refuse(OutputStream out, int status, String message) throws IOException {
        byte[] body = message.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 502 ? " Bad Gateway" : " Method Not Allowed")
                + "\r\nContent-Type: text/plain\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static byte[] readBody(InputStream in, List<String> headers) throws IOException {
        long length = 0;
        boolean chunked = false;
        for (String h : headers) {
            String lower = h.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-length:")) length = Long.parseLong(h.substring(15).trim());
            if (lower.startsWith("transfer-encoding:") && lower.contains("chunked")) chunked = true;
        }
        if (!chunked) return in.readNBytes((int) length);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            String sizeLine = readLine(in);
            if (sizeLine == null) break;
            // Chunk extensions after ';' and any trailers are read and then discarded.
            int size = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
            if (size == 0) {
                while (true) {
                    String trailer = readLine(in);
                    if (trailer == null || trailer.isEmpty()) break;
                }
                break;
            }
            body.write(in.readNBytes(size));
            readLine(in);
        }
        return body.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') line.write(c);
        }
        if (c == -1 && line.size() == 0) return null;
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
