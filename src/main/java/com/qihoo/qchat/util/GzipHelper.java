/*
 * Compresses and decompresses whole byte arrays in the gzip format, entirely in memory.
 */
package com.qihoo.qchat.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipHelper {

    // gzip方式的压缩
    public static byte[] gzip(byte[] inputData) throws Exception {
        ByteArrayOutputStream array = new ByteArrayOutputStream();
        OutputStream gzip = new GZIPOutputStream(array);
        gzip.write(inputData);
        // Closing the gzip stream writes the remaining compressed data and the gzip trailer;
        // reading the array before this would give an incomplete stream.
        gzip.close();
        array.flush();
        byte[] outputData = array.toByteArray();
        array.close();
        return outputData;
    }

    public static byte[] ungzip(byte[] inputData) throws Exception {

        ByteArrayOutputStream array = new ByteArrayOutputStream();
        ByteArrayInputStream stream = new ByteArrayInputStream(inputData);

        GZIPInputStream g = new GZIPInputStream(stream);
        try {
        byte[] buf = new byte[4096];

        while (true) {
            int ret = g.read(buf, 0, buf.length);
            // read returns -1 at the end of the data; each pass copies up to 4096 bytes.
            if (ret <= 0) {
                break;
            }
            array.write(buf, 0, ret);
        }
        } finally {
            g.close();
        }
        stream.close();
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still works afterwards.
        array.close();
        return array.toByteArray();
    }
}
