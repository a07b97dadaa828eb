/*
 * A process-wide singleton that forwards each message at INFO level to the java.util.logging
 * logger named after this class.
 */
package logging;

/** The library's plain message log (MIFARE Identity operations). */
public final class Logger {

    private static final Logger INSTANCE = new Logger();

    private final java.util.logging.Logger log = java.util.logging.Logger.getLogger(Logger.class.getName());

    private Logger() {
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        log.info(message);
    }
}
