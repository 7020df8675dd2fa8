/* Stand-in for the host platform: the current user's language. Not the host's code. */
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US;

    private static Lang current = zh_CN;

    public static Lang get() {
        return current;
    }

    /** The host's part: sets the current user's language. */
    public static void set(Lang lang) {
        current = lang;
    }
}
