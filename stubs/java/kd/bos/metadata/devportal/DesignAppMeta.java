/* Stand-in for the host platform's app design metadata; not the host's code. */
package kd.bos.metadata.devportal;

import java.util.Date;

import kd.bos.metadata.AbstractDesignMeta;

public class DesignAppMeta extends AbstractDesignMeta {
    private Date modifyDate;
    private Date createDate;
    private String dataXml;

    public Date getModifyDate() {
        return modifyDate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getDataXml() {
        return dataXml;
    }
}
