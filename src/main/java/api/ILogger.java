package api;

/** The library logger (implemented by crypto.cmac.AppLogger). */
public interface ILogger {

    /**
     * Levels are listed from least to most severe.
     */
    enum LogLevel {
        DEBUG, INFO, WARNING, ERROR
    }

    void log(LogLevel level, String tag, String message);
}
