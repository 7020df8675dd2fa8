/* Stand-in for the host platform's join kinds: plain, in-memory; not the host's code. */
package kd.bos.algo;

public enum JoinType {
    INNER, LEFT, RIGHT, FULL
}
