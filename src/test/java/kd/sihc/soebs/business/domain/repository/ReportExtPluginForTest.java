/*
 * Implements both cadre file report extension points for the tests. Only the query-filter hook
 * does anything: it ANDs the static extra filter into the filter it is given. The relation hook
 * leaves the map unchanged and the history-date hook returns null.
 */
package kd.sihc.soebs.business.domain.repository;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.sdk.sihc.soebs.business.extpoint.report.ICadreFileReportExtPlugin;
import kd.sdk.sihc.soebs.business.extpoint.report.ICadreFileSnapReportExtPlugin;

/** A report extension registered for the tests (META-INF/services): adds EXTRA when a test sets it. */
public class ReportExtPluginForTest implements ICadreFileReportExtPlugin, ICadreFileSnapReportExtPlugin {
    /**
     * Package-private so the repository test can set it directly; that test resets it to null
     * after each test.
     */
    static QFilter extra;

    @Override
    public void addExtQueryFilter(FilterInfo filterInfo, QFilter filter) {
        filter.and(extra);
    }

    @Override
    public void addExtReletionFilter(FilterInfo filterInfo, Map<String, List<QFilter>> relationMap) {
    }

    @Override
    public Date addExtHisQueryDate(FilterInfo filterInfo) {
        return null;
    }
}
