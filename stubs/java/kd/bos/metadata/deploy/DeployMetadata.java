/* Stand-in for the host platform's deployed metadata (read from the XML form documented in DcxmlSerializer); not the host's code. */
package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.metadata.AbstractDesignMeta;

public class DeployMetadata {
    private String id;
    private String number;
    private Long version;
    private String bizunitId;
    private final List<AbstractDesignMeta> designMetas = new ArrayList<>();

    public static DcBinder getDCBinder() {
        return new DcBinder();
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public Long getVersion() {
        return version;
    }

    public String getBizunitId() {
        return bizunitId;
    }

    public List<AbstractDesignMeta> getDesignMetas() {
        return designMetas;
    }
}
