/*
 * Unchecked exception with a message-only constructor and no extra state.
 */
package kd.dcs.dcsplat.common.api.exception;

/**
 * 未登录异常
 * clientID相关
 * gitlab登录相关
 */
public class NoLoginException extends RuntimeException {

    public NoLoginException(String message) {
        super(message);
    }

}
