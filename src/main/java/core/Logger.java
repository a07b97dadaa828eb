package core;

/** Marks the app's logger (app.logging.AppLogger, whose methods are all static). */
public interface Logger {
}
