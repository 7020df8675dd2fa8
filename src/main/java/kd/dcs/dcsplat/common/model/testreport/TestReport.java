package kd.dcs.dcsplat.common.model.testreport;

import java.io.Serializable;

/**
 * 测试报告
 */
public class TestReport implements Serializable {
}
