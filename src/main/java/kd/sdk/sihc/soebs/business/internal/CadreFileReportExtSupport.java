/*
 * Forwards the report's standard filter and relation map to every registered
 * ICadreFileReportExtPlugin. Plugins change the objects passed in, so callers read the result from
 * their own filter and map after the call.
 */
package kd.sdk.sihc.soebs.business.internal;

import java.util.List;
import java.util.Map;

import kd.bos.entity.report.FilterInfo;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.sdk.sihc.soebs.business.extpoint.report.ICadreFileReportExtPlugin;

/**
 * 干部档案报表查询条件扩展支持
 * 依次调用已注册的扩展插件；标准产品不追加任何扩展条件，未注册扩展插件时查询条件保持传入时的内容
 */
public class CadreFileReportExtSupport {

    /**
     * Builds a fresh proxy on each call, keyed by the interface class and its full name string.
     */
    private static PluginProxy<ICadreFileReportExtPlugin> getPluginProxy() {
        return PluginProxy.create(ICadreFileReportExtPlugin.class,
                "kd.sdk.sihc.soebs.business.extpoint.report.ICadreFileReportExtPlugin");
    }

    /**
     * 追加扩展查询条件
     *
     * @param filterInfo 报表过滤信息
     * @param filter     已含全部标准条件的查询条件
     */
    public static void addExtQueryFilter(FilterInfo filterInfo, QFilter filter) {
        // The plugin methods are void, so the lambda returns null; its only effect is whatever the
        // plugin appends to filter.
        getPluginProxy().callReplace(plugin -> {
            plugin.addExtQueryFilter(filterInfo, filter);
            return null;
        });
    }

    /**
     * 追加或调整扩展关联实体条件
     *
     * @param filterInfo  报表过滤信息
     * @param relationMap 关联实体标识与其有效期条件
     */
    public static void addExtReletionFilter(FilterInfo filterInfo, Map<String, List<QFilter>> relationMap) {
        // relationMap is the caller's own map; a plugin may add, replace or remove entries in it.
        getPluginProxy().callReplace(plugin -> {
            plugin.addExtReletionFilter(filterInfo, relationMap);
            return null;
        });
    }
}
