/* Stand-in for the host platform: gives the ISV set by the caller. Not the host's code. */
package kd.bos.servicehelper;

import kd.bos.entity.ISVInfo;

public class ISVServiceHelper {
    private static ISVInfo isvInfo;

    /** The host's part: sets this data centre's ISV. */
    public static void setISVInfo(ISVInfo info) {
        isvInfo = info;
    }

    public static ISVInfo getISVInfo() {
        return isvInfo;
    }
}
