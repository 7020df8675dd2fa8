/* Stand-in for the host platform's conversion rule design metadata; not the host's code. */
package kd.bos.metadata.botp;

import kd.bos.metadata.AbstractDesignMeta;

public class DesignConvertRuleMeta extends AbstractDesignMeta {
    private Long version;

    public Long getVersion() {
        return version;
    }
}
