/*
 * Holds a null-or-empty test used across the SDK and builds trace strings from an app name, a
 * timestamp and random letters.
 */
package kd.dcs.dcsplat.common.openapi.sdk.util;

import java.util.Date;

import org.apache.commons.lang3.RandomStringUtils;

public class StringUtils {
    /**
     * 判断对象是否为空
     */
    public static boolean isEmpty(Object str) {
        // Only null and an object equal to "" count as empty, so " " or an empty StringBuilder
        // return false.
        return (str == null || "".equals(str));
    }


    public static String getTrace(String thirdApp) {
        // The timestamp is the current local time to the second in 14 digits, so with the letters
        // the trace is 20 characters longer than thirdApp; a null thirdApp gives a "null" prefix.
        String trace = thirdApp + DateUtil.format(new Date(), "yyyyMMddHHmmss");
        //随机生成的哪6个字母
        trace += RandomStringUtils.randomAlphabetic(6);
        return trace;
    }

}
