package kd.dcs.dcsplat.common.request;

/**
 * 查询补丁列表
 */
public class QueryPatchListRequest extends RequestBody {
}
