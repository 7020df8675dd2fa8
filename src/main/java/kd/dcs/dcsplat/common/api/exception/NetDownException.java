/*
 * Unchecked exception that keeps no cause, only the given message.
 */
package kd.dcs.dcsplat.common.api.exception;

/**
 * 服务异常。 禾匠等服务异常
 */
public class NetDownException extends RuntimeException{

    public NetDownException(String message) {
        super(message);
    }
}
