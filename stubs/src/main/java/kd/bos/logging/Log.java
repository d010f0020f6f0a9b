package kd.bos.logging;

/** Stand-in for the platform's logger: writes to stderr. */
public interface Log {
    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);

    void error(Throwable e);

    void debug(String msg, Object... args);

    boolean isInfoEnabled();
}
