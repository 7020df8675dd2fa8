package kd.dcs.dcsplat.common.request;

/**
 * 发送日志
 */
public class SendLogRequest extends RequestBody {
}
