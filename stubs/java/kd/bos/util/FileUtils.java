/* Stand-in for the host platform: path text clean-up; the path is kept as given. Not the host's code. */
package kd.bos.util;

public class FileUtils {
    public static String cleanString(String path) {
        return path;
    }
}
