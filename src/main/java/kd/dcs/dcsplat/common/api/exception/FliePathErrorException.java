/*
 * Unchecked exception carrying just a message, with no path or cause fields.
 */
package kd.dcs.dcsplat.common.api.exception;

/**
 *
 * 文件路径错误。 格式不正确（数据中心-云-插件）或者文件不存在
 */
public class FliePathErrorException extends RuntimeException{

    public FliePathErrorException(String message) {
        super(message);
    }

}
