/* Stand-in for the host platform: gives the given text, formatted with its arguments. Not the host's code. */
package kd.bos.dataentity.resource;

public class ResManager {
    /**
     * The platform looks the text up by resourceId and systemType for the current language; this
     * stub ignores both and only formats the given text with args when there are any.
     */
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
