/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package kd.dcs.dcsplat.common.api.exception;

/**
 * 未找到构建分支异常
 */
public class NoFoundBranchException extends RuntimeException{

    public NoFoundBranchException(String message) {
        super(message);
    }
}
