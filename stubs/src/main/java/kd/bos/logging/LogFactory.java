package kd.bos.logging;

import java.util.Arrays;

/** Stand-in for the platform's logger factory: loggers that write "{}" messages to stderr. */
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

            @Override
            public void debug(String msg, Object... args) {
            }

            @Override
            public boolean isInfoEnabled() {
                return true;
            }

            private void write(String level, String msg, Object[] args) {
                StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(": ");
                String text = String.valueOf(msg);
                int argIndex = 0;
                int from = 0;
                int at;
                while ((at = text.indexOf("{}", from)) >= 0 && args != null && argIndex < args.length) {
                    Object a = args[argIndex++];
                    sb.append(text, from, at).append(a instanceof Object[] ? Arrays.toString((Object[]) a) : a);
                    from = at + 2;
                }
                sb.append(text.substring(from));
                System.err.println(sb);
                if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
                    ((Throwable) args[args.length - 1]).printStackTrace(System.err);
                }
            }
        };
    }
}
