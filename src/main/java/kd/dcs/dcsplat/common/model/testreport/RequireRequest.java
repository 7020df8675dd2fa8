/*
 * Request body whose only payload is a PcsRequireRequest, reached through its getter and setter
 * and null until set.
 */
package kd.dcs.dcsplat.common.model.testreport;

import kd.dcs.dcsplat.common.request.RequestBody;

/**
 * 查询需求对象
 */
public class RequireRequest extends RequestBody {

    /**  运维侧请求实体 */
    private PcsRequireRequest pcsRequireRequest;

    public PcsRequireRequest getPcsRequireRequest() {
        return pcsRequireRequest;
    }

    public void setPcsRequireRequest(PcsRequireRequest pcsRequireRequest) {
        this.pcsRequireRequest = pcsRequireRequest;
    }
}
