package kd.dcs.dcsplat.common.request;

/**
 * 查询补丁下载地址
 */
public class QueryPatchUrlRequest extends RequestBody {
}
