package kd.dcs.dcsplat.common.request;

/**
 * 部分构建参数
 */
public class PartBuildParam extends RequestBody {
}
