/* Stand-in for the host platform's database route: plain; not the host's code. */
package kd.bos.db;

public final class DBRoute {
    public static final DBRoute meta = new DBRoute();

    private DBRoute() {
    }
}
