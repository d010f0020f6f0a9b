package kd.bos.logging;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/** Stand-in for the platform's logger factory: loggers that write "{}" messages (formatted by slf4j) to stderr. */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        return getLog(type.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            @Override
            public void info(String msg, Object... args) {
                write("INFO", msg, args);
            }

            @Override
            public void warn(String msg, Object... args) {
                write("WARN", msg, args);
            }

            @Override
            public void error(String msg, Object... args) {
                write("ERROR", msg, args);
            }

            @Override
            public void error(Throwable e) {
                write("ERROR", String.valueOf(e), new Object[]{e});
            }

            // Debug messages are dropped here, unlike a platform logger with debug on.
            @Override
            public void debug(String msg, Object... args) {
            }

            // Fixed true here; a platform logger follows its level.
            @Override
            public boolean isInfoEnabled() {
                return true;
            }

            private void write(String level, String msg, Object[] args) {
                FormattingTuple formatted = MessageFormatter.arrayFormat(String.valueOf(msg), args);
                System.err.println(level + ' ' + name + ": " + formatted.getMessage());
                if (formatted.getThrowable() != null) {
                    formatted.getThrowable().printStackTrace(System.err);
                }
            }
        };
    }
}
