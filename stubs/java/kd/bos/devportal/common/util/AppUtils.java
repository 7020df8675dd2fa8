/* Stand-in for the host platform: file path helpers of the developer portal. Not the host's code. */
package kd.bos.devportal.common.util;

import java.io.File;

public class AppUtils {
    public static String checkFilePath(String path) {
        return path;
    }

    public static void deleteKd(File file) {
        org.apache.commons.io.FileUtils.deleteQuietly(file);
    }
}
