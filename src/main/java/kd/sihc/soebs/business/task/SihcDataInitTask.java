/*
 * Runs two initialisation steps in order. First, a template attachment service refreshes the
 * preset attachments. Then a fixed list of report-template basic-data records gets the HR root
 * organisation as their control and use range. An exception thrown by the attachment step
 * propagates out of execute, so the range preset would not run on that call.
 */
package kd.sihc.soebs.business.task;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.sihc.soebs.business.domain.tempmanage.WortFileTemplateAttachmentUpdateService;

public class SihcDataInitTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(SihcDataInitTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOG.info("SihcDataInitTask File Init Begin ...");
        // A new service instance is built on each run, so no state from an earlier run carries
        // over.
        WortFileTemplateAttachmentUpdateService attachementUpdateService = new WortFileTemplateAttachmentUpdateService();
        attachementUpdateService.sysPresetAttachmentUpdate();
        LOG.info("SihcDataInitTask File Init End ...");

        // 预置报表模板基础资料的控制使用范围
        presetCtrlOrgUseRangData();
    }

    /**
     * 预置基础资料的控制使用范围
     */
    private void presetCtrlOrgUseRangData() {
        LOG.info("SihcDataInitTask PresetCtrlOrgUseRangData Begin ...");
        // The entity name and its table name are passed together to the helper, so they must refer
        // to the same basic-data object.
        String entity = "soehrr_rpttpl";
        String tableName = "t_soehrr_rpttpl";
        // Map< 基础资料数据id,使用范围 >
        Map<Long,Long> dataOrgMap = Maps.newHashMapWithExpectedSize(16);
        // The root org id is looked up once per run, and every entry below maps to this same
        // value.
        long rootOrgId = OrgServiceUtil.getHRRootOrgId();
        // Each key is the id of a preset report template. Adding or removing a template from the
        // preset range means editing one put line here, and the helper receives exactly these
        // entries.
        dataOrgMap.put(1960269815025256448L,rootOrgId);
        dataOrgMap.put(1960272619991222272L,rootOrgId);
        dataOrgMap.put(1960307858998389760L,rootOrgId);
        dataOrgMap.put(1960315223390908416L,rootOrgId);
        dataOrgMap.put(1960205405699197952L,rootOrgId);
        dataOrgMap.put(1960144613641671680L,rootOrgId);
        dataOrgMap.put(1960209294381042688L,rootOrgId);
        dataOrgMap.put(1960318343122611200L,rootOrgId);
        dataOrgMap.put(1960319052647854080L,rootOrgId);
        dataOrgMap.put(1960220649309882368L,rootOrgId);
        dataOrgMap.put(1960224821484735488L,rootOrgId);
        dataOrgMap.put(1960232388000761856L,rootOrgId);
        dataOrgMap.put(1965218409553682432L,rootOrgId);
        dataOrgMap.put(1960235451235191808L,rootOrgId);
        dataOrgMap.put(1960236783983676416L,rootOrgId);
        dataOrgMap.put(1960242935811295232L,rootOrgId);
        dataOrgMap.put(1960246173000289280L,rootOrgId);
        dataOrgMap.put(1960247842232617984L,rootOrgId);
        dataOrgMap.put(1965215031947780096L,rootOrgId);
        dataOrgMap.put(2045806717396069376L,rootOrgId);
        dataOrgMap.put(2046649368873911296L,rootOrgId);
        dataOrgMap.put(2047080277213275136L,rootOrgId);
        dataOrgMap.put(2326956535974057984L,rootOrgId);
        dataOrgMap.put(2326974366656617472L,rootOrgId);
        dataOrgMap.put(2326984110998009856L,rootOrgId);
        dataOrgMap.put(2326988569274604544L,rootOrgId);
        dataOrgMap.put(2326993244698827776L,rootOrgId);
        dataOrgMap.put(2326996880422321152L,rootOrgId);
        dataOrgMap.put(2327001006996577280L,rootOrgId);
        dataOrgMap.put(2327002170706222080L,rootOrgId);
        // False tells the helper the entity is not treated as a tree, so the ids are handled as
        // flat records.
        boolean isTreeType = false;
        BaseDataServiceHelper.presetCtrlOrgUseRangData("hr",entity,tableName,dataOrgMap,isTreeType);
        LOG.info("SihcDataInitTask PresetCtrlOrgUseRangData End ...");
    }
}
