/*
 * Serializable holder of four version strings for a public link record: an app version and a
 * customer version, each in a pro and a test variant, stored and returned unchanged by plain
 * accessors.
 */
package kd.dcs.dcsplat.common.response;

import java.io.Serializable;

/**
 * 公共依赖记录信息描述对象
 *
 * Description of a public link record
 **/
public class PublicLinkRecord implements Serializable {

    /**
     * The pro fields and the test fields are independent; nothing keeps them in step or checks
     * their format.
     */
    private String proCustomerVersion;

    private String testCustomerVersion;

    private String proAppVersion;

    private String testAppVersion;

    public String getProCustomerVersion() {
        return proCustomerVersion;
    }

    public void setProCustomerVersion(String proCustomerVersion) {
        this.proCustomerVersion = proCustomerVersion;
    }

    public String getTestCustomerVersion() {
        return testCustomerVersion;
    }

    public void setTestCustomerVersion(String testCustomerVersion) {
        this.testCustomerVersion = testCustomerVersion;
    }

    public String getProAppVersion() {
        return proAppVersion;
    }

    public void setProAppVersion(String proAppVersion) {
        this.proAppVersion = proAppVersion;
    }

    public String getTestAppVersion() {
        return testAppVersion;
    }

    public void setTestAppVersion(String testAppVersion) {
        this.testAppVersion = testAppVersion;
    }
}
