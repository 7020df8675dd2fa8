package kd.dcs.dcsplat.common.request;

/**
 * 修改测试报告状态
 */
public class TestReportStatusRequest extends RequestBody {
}
