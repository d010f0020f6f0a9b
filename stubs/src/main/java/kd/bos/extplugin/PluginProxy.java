package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Function;

/**
 * Stand-in for the platform's extension-point proxy. The extensions of an interface are the
 * implementations registered for it with java.util.ServiceLoader (META-INF/services). A call
 * runs every extension and collects their results; with a default implementation and no
 * extension, callReplaceIfPresent runs the default instead.
 */
public class PluginProxy<T> {
    private final T defaultImpl;
    private final Class<T> type;

    private PluginProxy(T defaultImpl, Class<T> type) {
        this.defaultImpl = defaultImpl;
        this.type = type;
    }

    /** A proxy of the extension point's extensions only. */
    public static <T> PluginProxy<T> create(Class<T> type, String extPointName) {
        return new PluginProxy<>(null, type);
    }

    /** A proxy whose default implementation runs when the extension point has no extension. */
    public static <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName) {
        return new PluginProxy<>(defaultImpl, type);
    }

    /** The results of all extensions, in registration order; empty when there is none. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> out = new ArrayList<>();
        for (T plugin : ServiceLoader.load(type)) {
            out.add(call.apply(plugin));
        }
        return out;
    }

    /** The results of all extensions, or the default implementation's result when there is none. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> out = callReplace(call);
        if (out.isEmpty() && defaultImpl != null) {
            out.add(call.apply(defaultImpl));
        }
        return out;
    }
}
