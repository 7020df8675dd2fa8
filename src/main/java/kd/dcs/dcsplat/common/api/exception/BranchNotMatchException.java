/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package kd.dcs.dcsplat.common.api.exception;

/**
 * 构建分支和线上分支不一致异常
 */
public class BranchNotMatchException extends RuntimeException{

    public BranchNotMatchException(String message) {
        super(message);
    }
}
