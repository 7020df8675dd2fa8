package kd.dcs.dcsplat.common.request;

/**
 * 推送元数据到仓库
 */
public class PushMetaDataRequest extends RequestBody {
}
