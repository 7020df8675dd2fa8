/*
 * Unchecked exception that only passes its message to RuntimeException.
 */
package kd.dcs.dcsplat.common.api.exception;

/**
 * 检入失败异常
 */
public class CheckInException extends RuntimeException{

    public CheckInException(String message) {
        super(message);
    }
}
