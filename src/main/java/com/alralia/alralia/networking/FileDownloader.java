/*
 * Reads the whole body behind a URL into memory as one byte array, and passes on any malformed URL
 * or I/O failure as an exception.
 */
package com.alralia.alralia.networking;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class FileDownloader {
    public static byte[] recoverFileFromUrl(String url_str) throws Exception{
        URL url = new URL(url_str);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream inputStream = url.openStream()) {
            int n = 0;
            byte[] buffer = new byte[1024];
            // Only n bytes are written, since a read can fill less than the 1024-byte buffer; a
            // return of -1 ends the loop.
            while (-1 != (n = inputStream.read(buffer))) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
