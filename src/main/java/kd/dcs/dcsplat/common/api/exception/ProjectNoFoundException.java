/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package kd.dcs.dcsplat.common.api.exception;

/**
 * 项目未找到异常
 */
public class ProjectNoFoundException extends RuntimeException{

    public ProjectNoFoundException(String message) {
        super(message);
    }
}
