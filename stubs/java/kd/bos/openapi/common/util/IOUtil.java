/* Stand-in for the host platform's OpenAPI IO helper: plain; not the host's code. */
package kd.bos.openapi.common.util;

import java.io.Closeable;

public class IOUtil {
    public static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception ignored) {
        }
    }
}
