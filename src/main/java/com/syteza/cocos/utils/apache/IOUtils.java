/*
 * Reads an InputStream fully into bytes or into UTF-8 text, and closes a stream while ignoring any
 * close error.
 */
package com.syteza.cocos.utils.apache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /**
     * Reads the stream to its end as UTF-8 text.
     */
    public static String toString(InputStream input) throws IOException {
        return new String(toByteArray(input), "UTF-8");
    }

    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Reads in 4 KB chunks and copies only the n bytes each read returned, so a short final
        // read adds no stale bytes.
        byte[] buffer = new byte[4096];
        int n;
        // Loops until read returns -1 and never closes the stream, so callers close it themselves,
        // for example with closeQuietly.
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    public static void closeQuietly(InputStream input) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
        }
    }
}
