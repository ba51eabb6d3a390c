// Stand-in for the platform's LogFactory: gives a Log backed by an slf4j logger of the class.
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        Logger logger = LoggerFactory.getLogger(clazz);
        return new Log() {
            public void debug(String msg, Object... args) {
                logger.debug(msg, args);
            }

            public void info(String msg, Object... args) {
                logger.info(msg, args);
            }

            public void warn(String msg, Object... args) {
                logger.warn(msg, args);
            }

            public void error(String msg, Object... args) {
                logger.error(msg, args);
            }

            public boolean isDebugEnabled() {
                return logger.isDebugEnabled();
            }

            public boolean isInfoEnabled() {
                return logger.isInfoEnabled();
            }
        };
    }
}
