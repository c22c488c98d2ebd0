/*
 * Drains an input stream into memory in fixed-size chunks and decodes the collected bytes as one
 * string; a single stateless static helper.
 */
package com.talsanex.outright.now.constantContact;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsFilesUtilities {

    /**
     * Reads the whole stream as UTF-8 text, line breaks included, and leaves it open.
     */
    public static String loadTextFile(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            bytes.write(buffer, 0, length);
        }
        // Decoding once at the end keeps a multi-byte character that is split across two reads
        // intact.
        return new String(bytes.toByteArray(), "UTF-8");
    }
}
