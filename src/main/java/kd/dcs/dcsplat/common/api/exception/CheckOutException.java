/*
 * Unchecked exception with a message-only constructor and no extra state.
 */
package kd.dcs.dcsplat.common.api.exception;

/**
 * 检出失败异常
 */
public class CheckOutException extends RuntimeException{

    public CheckOutException(String message) {
        super(message);
    }
}
