/* Stand-in for the host platform: the ISV (developer) this data centre belongs to. Not the host's code. */
package kd.bos.entity;

public class ISVInfo {
    private final String id;

    public ISVInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
