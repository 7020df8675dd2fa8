/*
 * Serializable pair of a push record id and a version string. The id is boxed so it may be null,
 * and both values are read and written through plain accessors without checks.
 */
package kd.dcs.dcsplat.common.response;

import java.io.Serializable;

public class PushLadderResult implements Serializable {

    private Long pushRecordId;

    private String version;

    public Long getPushRecordId() {
        return pushRecordId;
    }

    public void setPushRecordId(Long pushRecordId) {
        this.pushRecordId = pushRecordId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
