/* Stand-in for the host platform: a logger. Not the host's code. */
package kd.bos.logging;

public interface Log {
    void debug(String message);

    void info(String message, Object... args);

    void error(String message, Object... args);

    void error(String message, Throwable throwable);
}
