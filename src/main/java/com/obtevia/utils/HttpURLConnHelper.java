/*
 * Reads a stream to its end into one byte array, then closes the stream.
 */
package com.obtevia.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpURLConnHelper {

    /**
     * 读取输入流的全部内容
     */
    public static byte[] streamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            // Writes only the len bytes just read, since the last chunk is usually shorter than
            // 4096.
            out.write(buffer, 0, len);
        }
        is.close();
        return out.toByteArray();
    }
}
