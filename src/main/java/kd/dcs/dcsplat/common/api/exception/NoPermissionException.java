/*
 * Unchecked exception carrying just a message, with no extra fields.
 */
package kd.dcs.dcsplat.common.api.exception;

/**
 * 无权限异常。 分支无权限、项目无权限。没有操作和访问权限
 */
public class NoPermissionException extends RuntimeException{

    public NoPermissionException(String message) {
        super(message);
    }
}
