/* Stand-in for the host platform's language part of a design metadata (.dymx, .burx, .crx); not the host's code. */
package kd.bos.metadata;

public class DesignMetaL extends AbstractDesignMeta {
    private String name;
    private String lang;

    public String getName() {
        return name;
    }

    public String getLang() {
        return lang;
    }
}
