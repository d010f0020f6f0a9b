package kd.hr.hbp.business.service.diff;

import kd.bos.extplugin.PluginProxy;

/**
 * Stand-in for the HR extension-point proxy factory: the proxy runs the extensions registered
 * for the interface (see PluginProxy), else the default implementation given here.
 */
public class HRPlugInProxyFactory {
    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName, Object pluginFilter) {
        return new HRPluginProxy<>(PluginProxy.create(defaultImpl, type, extPointName));
    }
}
