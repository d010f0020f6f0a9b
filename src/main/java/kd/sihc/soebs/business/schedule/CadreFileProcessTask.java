/*
 * Keeps the processflag field of current-version cadre files in step with two source entities: it
 * marks files of employees who are inside a processing period and clears the mark on all other
 * files. If the global switch from CadreFileProcessUtil is off, it skips the sources and only
 * clears flags. Otherwise it reads both sources with the same filters and fields. It collects the
 * employee ids that CadreFileProcessUtil.inProcessingPeriod accepts into one set. It then hands
 * that set to processCadreFile, which writes the flags.
 */
package kd.sihc.soebs.business.schedule;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.sihc.soebs.business.util.CadreFileProcessUtil;

public class CadreFileProcessTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(CadreFileProcessTask.class);

    private static final HRBaseServiceHelper ORG_PROCESS_HELPER = new HRBaseServiceHelper("soecs_orgprocessing");
    private static final HRBaseServiceHelper REMIND_HELPER = new HRBaseServiceHelper("soecs_reminqadm");
    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

    /**
     * Both source queries use this one projection, so each source entity must expose these three
     * fields; employee.id is the value later collected per record.
     */
    private static final String SELECT_FIELDS = "employee.id,processingdate,impactperiod";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOG.info("CadreFileProcessTask begin");
        //判断总开关是否开启
        if(!CadreFileProcessUtil.getCadreFileProcessFlagConfig()){
            // 将其余全部置为空
            processCadreFile(null);
            // Returning here stops the source queries from running once the switch is off, so the
            // only effect is clearing every current flag.
            return;
        }
        // A set removes duplicates: an employee found in several records or in both sources is
        // stored once.
        Set<Long> employeeSet = new HashSet<>(16);
        //非空
        QFilter dateFilter = new QFilter("processingdate", "is not null", "0");
        //非永久
        QFilter periodFilter = new QFilter("impactperiod", "!=", 0);

        // 机构调配
        DynamicObject[] orgProcessQuery = ORG_PROCESS_HELPER.query(SELECT_FIELDS, new QFilter[]{dateFilter, periodFilter});
        if (orgProcessQuery != null && orgProcessQuery.length > 0) {
            for (DynamicObject orgProcessDy : orgProcessQuery) {
                inProcessingPeriod(orgProcessDy, employeeSet);
            }
        }
        // 任免
        DynamicObject[] remindQuery = REMIND_HELPER.query(SELECT_FIELDS, new QFilter[]{dateFilter, periodFilter});
        if (remindQuery != null && remindQuery.length > 0) {
            for (DynamicObject remindDy : remindQuery) {
                inProcessingPeriod(remindDy, employeeSet);
            }
        }
        // If no record qualifies, the set is empty and processCadreFile takes the same
        // clear-everything branch as when the switch is off.
        processCadreFile(employeeSet);
    }

    /**
     * A null or empty set clears the flag on every flagged current-version file. Otherwise it runs
     * two passes, setting the flag for listed employees and then clearing it for unlisted ones.
     */
    private void processCadreFile(Set<Long> employeeSet) {
        // 当前流程中
        QFilter processFilter = new QFilter("processflag", "=", "1");
        // 当前最新版本
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        // 将其余全部置为空
        if(HRCollUtil.isEmpty(employeeSet)){
            DynamicObject[] cadreFileQuery = CADRE_FILE_HELPER.query("processflag", new QFilter[]{processFilter, versionFilter});
            if(cadreFileQuery != null && cadreFileQuery.length>0){
                for (DynamicObject dy : cadreFileQuery) {
                    // Null, not another value, is how a file is taken out of the in-process state
                    // throughout this class.
                    dy.set("processflag", null);
                }
                LOG.info("processCadreFile cadreFileQuery : {}", cadreFileQuery);
                CADRE_FILE_HELPER.save(cadreFileQuery);
            }
        }else{
            //在员工列表中
            QFilter employeeFilter = new QFilter("employee", "in", employeeSet);

            //不处于流程中
            QFilter notProcessFilter = new QFilter("processflag", "!=", "1");
            // 查询员工需要变为流程中的档案
            DynamicObject[] inProcessQuery = CADRE_FILE_HELPER.query("processflag", new QFilter[]{versionFilter, notProcessFilter, employeeFilter});
            if(inProcessQuery != null && inProcessQuery.length>0){
                for (DynamicObject dy : inProcessQuery) {
                    dy.set("processflag", "1");
                }
                LOG.info("processCadreFile inProcessQuery : {}", inProcessQuery);
                CADRE_FILE_HELPER.save(inProcessQuery);
            }

            //不在员工列表中
            QFilter notEmployeeFilter = new QFilter("employee", "not in", employeeSet);

            // 查询现在是在流程中的状态，但是没有在需要进入流程的列表中的档案，置为空
            DynamicObject[] notProcessQuery = CADRE_FILE_HELPER.query("processflag", new QFilter[]{versionFilter, notEmployeeFilter, processFilter});
            if(notProcessQuery != null && notProcessQuery.length>0){
                for (DynamicObject dy : notProcessQuery) {
                    dy.set("processflag", null);
                }
                LOG.info("processCadreFile notProcessQuery : {}", notProcessQuery);
                CADRE_FILE_HELPER.save(notProcessQuery);
            }
        }
    }

    /**
     * Adds an employee only when the util accepts the record, so records that pass the query
     * filters can still be left out.
     */
    private void inProcessingPeriod(DynamicObject dy, Set<Long> employeeSet) {
        if (CadreFileProcessUtil.inProcessingPeriod(dy)) {
            employeeSet.add(dy.getLong("employee.id"));
        }
    }
}
