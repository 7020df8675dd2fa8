package kd.dcs.dcsplat.common.exception;

/**
 * dcs平台调用异常
 */
public class DcsplatException extends Exception {
}
