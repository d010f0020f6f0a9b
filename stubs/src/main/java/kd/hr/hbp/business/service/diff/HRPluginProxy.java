package kd.hr.hbp.business.service.diff;

import java.util.List;
import java.util.function.Function;

import kd.bos.extplugin.PluginProxy;

/** Stand-in for the HR extension-point proxy: hands on to the platform's PluginProxy. */
public class HRPluginProxy<T> {
    private final PluginProxy<T> proxy;

    HRPluginProxy(PluginProxy<T> proxy) {
        this.proxy = proxy;
    }

    /** The results of the registered extensions, or the default implementation's result when there is none. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        return proxy.callReplaceIfPresent(call);
    }
}
