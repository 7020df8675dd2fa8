/* Stand-in for the host platform's balance update rule design metadata; not the host's code. */
package kd.bos.metadata.balance;

import kd.bos.metadata.AbstractDesignMeta;

public class DesignBalanceRuleMeta extends AbstractDesignMeta {
    private Long version;

    public Long getVersion() {
        return version;
    }
}
