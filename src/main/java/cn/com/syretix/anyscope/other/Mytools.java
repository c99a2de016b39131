/*
 * Reads a whole input stream into a string, decoding its bytes as UTF-8.
 */
package cn.com.syretix.anyscope.other;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Mytools {
    public static class TxtReader {
        /** The whole stream as UTF-8 text; the stream is closed. */
        public static String getString(InputStream inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            try {
                // Bytes are gathered before decoding, so a multi-byte character split across two
                // 4096-byte reads comes out whole.
                while ((len = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                inputStream.close();
            } catch (IOException e) {
                Log.e("Mytools", "TxtReader " + e);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
