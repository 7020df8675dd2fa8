package kd.dcs.dcsplat.common.model.testreport;

import kd.dcs.dcsplat.common.request.RequestBody;

/**
 * 查询最近的测试报告需求
 */
public class LastTestReportInfo extends RequestBody {
}
