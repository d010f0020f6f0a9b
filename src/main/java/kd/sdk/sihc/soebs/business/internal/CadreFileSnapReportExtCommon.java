/*
 * Forwards snapshot-report filters to every registered ICadreFileSnapReportExtPlugin and picks a
 * history query date from their answers. A null date tells the caller to use its end date.
 */
package kd.sdk.sihc.soebs.business.internal;

import java.util.Date;
import java.util.Objects;

import kd.bos.entity.report.FilterInfo;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.sdk.sihc.soebs.business.extpoint.report.ICadreFileSnapReportExtPlugin;

/**
 * 干部档案快照报表查询条件扩展支持
 * 依次调用已注册的扩展插件；标准产品不追加任何扩展条件，也不给出扩展历史查询日期
 */
public class CadreFileSnapReportExtCommon {

    private static PluginProxy<ICadreFileSnapReportExtPlugin> getPluginProxy() {
        return PluginProxy.create(ICadreFileSnapReportExtPlugin.class,
                "kd.sdk.sihc.soebs.business.extpoint.report.ICadreFileSnapReportExtPlugin");
    }

    /**
     * 追加扩展查询条件
     *
     * @param filterInfo 报表过滤信息
     * @param filter     已含全部标准条件的查询条件
     */
    public static void addExtQueryFilter(FilterInfo filterInfo, QFilter filter) {
        // The lambda returns null because the plugin method is void; the plugin works by appending
        // to filter.
        getPluginProxy().callReplace(plugin -> {
            plugin.addExtQueryFilter(filterInfo, filter);
            return null;
        });
    }

    /**
     * 扩展历史查询日期
     *
     * @param filterInfo 报表过滤信息
     * @return 第一个扩展插件给出的历史查询日期；无扩展或均为 null 时为 null，由调用方取结束日期
     */
    public static Date addExtHisQueryDate(FilterInfo filterInfo) {
        // callReplace yields one result per plugin; nulls are dropped and the first remaining date
        // wins, so answers [null, d1, d2] give d1, and all nulls give null.
        return getPluginProxy().callReplace(plugin -> plugin.addExtHisQueryDate(filterInfo))
                .stream().filter(Objects::nonNull).findFirst().orElse(null);
    }
}
