package kd.dcs.dcsplat.common.request;

/**
 * 查询推送记录
 */
public class QueryPushRecordRequest extends RequestBody {
}
