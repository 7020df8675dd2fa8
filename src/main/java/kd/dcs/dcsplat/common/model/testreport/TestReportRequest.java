/*
 * Serializable request body pairing a TestReport with a ModifyRecord; the two are independent,
 * either may be null, and this class does not link or check them.
 */
package kd.dcs.dcsplat.common.model.testreport;

import java.io.Serializable;

import kd.dcs.dcsplat.common.request.RequestBody;

public class TestReportRequest extends RequestBody implements Serializable {

    /**
     * 交付物
     */
    private TestReport testReport;

    /**
     * 变更记录
     */
    private ModifyRecord modifyRecord;

    public TestReport getTestReport() {
        return testReport;
    }

    public void setTestReport(TestReport testReport) {
        this.testReport = testReport;
    }

    public ModifyRecord getModifyRecord() {
        return modifyRecord;
    }

    public void setModifyRecord(ModifyRecord modifyRecord) {
        this.modifyRecord = modifyRecord;
    }
}
