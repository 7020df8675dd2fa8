/*
 * Unchecked exception that only passes its message to RuntimeException.
 */
package kd.dcs.dcsplat.common.api.exception;

/**
 * 云未找到元数据异常
 */
public class NoFoundMetaException extends RuntimeException{

    public NoFoundMetaException(String message) {
        super(message);
    }

}
