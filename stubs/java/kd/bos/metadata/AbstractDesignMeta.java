/* Stand-in for the host platform's design metadata base; not the host's code. */
package kd.bos.metadata;

public abstract class AbstractDesignMeta {
    private String id;

    public String getId() {
        return id;
    }
}
