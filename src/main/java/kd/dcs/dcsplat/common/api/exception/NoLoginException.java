package kd.dcs.dcsplat.common.api.exception;

/**
 * 未登录异常
 * clientID相关
 * gitlab登录相关
 */
public class NoLoginException extends RuntimeException {

    /**
     * Unchecked. gripe becomes the message that getMessage returns.
     */
    public NoLoginException(String gripe) {
        super(gripe);
    }

}
