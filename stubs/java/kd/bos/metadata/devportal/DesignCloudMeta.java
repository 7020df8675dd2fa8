/* Stand-in for the host platform's cloud design metadata; not the host's code. */
package kd.bos.metadata.devportal;

import java.util.Date;

import kd.bos.metadata.AbstractDesignMeta;

public class DesignCloudMeta extends AbstractDesignMeta {
    private Date modifyDate;
    private Date createDate;

    public Date getModifyDate() {
        return modifyDate;
    }

    public Date getCreateDate() {
        return createDate;
    }
}
