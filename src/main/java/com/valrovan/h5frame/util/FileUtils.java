/*
 * Reads a stream to its end in 4096-byte chunks and decodes all collected bytes at once with the
 * given charset.
 */
package com.valrovan.h5frame.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * 读出流的全部内容，流由调用方关闭
     */
    public static String readFile2String(InputStream is, String charsetName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Decoding only after collecting everything keeps multi-byte characters from being split
        // across chunk boundaries.
        return out.toString(charsetName);
    }
}
