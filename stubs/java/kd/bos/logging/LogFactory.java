/* Stand-in for the host platform: hands logging on to slf4j. Not the host's code. */
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        Logger logger = LoggerFactory.getLogger(type);
        return new Log() {
            public void debug(String message) {
                logger.debug(message);
            }

            public void info(String message, Object... args) {
                logger.info(message, args);
            }

            public void error(String message, Object... args) {
                logger.error(message, args);
            }

            public void error(String message, Throwable throwable) {
                logger.error(message, throwable);
            }
        };
    }
}
