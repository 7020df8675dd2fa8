/*
 * Unchecked exception that keeps no cause, only the given message.
 */
package kd.dcs.dcsplat.common.api.exception;

/**
 * 通用异常
 * 其他请求参数错误
 */
public class ParameterException extends RuntimeException{

    public ParameterException(String message) {
        super(message);
    }
}
