/*
 * Reads and updates rows of the soebs_msgwhitelist entity and writes operation log entries about
 * it. Two methods set or clear each row's cadrefile by matching the employee's global person
 * against given ids: they query the rows, change them in memory, and write them back in one update
 * call. Two query methods return white-list employees, either all of them or those for given
 * employee ids. The log methods fill an OpLogAppInfo from the current RequestContext and the soebs
 * app id and hand it to the ILogService obtained from ServiceFactory.
 */
package kd.sihc.soebs.business.domain.msgwhitelist;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MsgWhiteListDomainService {
    private static final HRBaseServiceHelper empCadreServiceHelper = new HRBaseServiceHelper("hrpi_empcadre");
    private static final HRBaseServiceHelper msgWhiteListServiceHelper = new HRBaseServiceHelper("soebs_msgwhitelist");
    private static final Log LOG = LogFactory.getLog(MsgWhiteListDomainService.class);

    /**
     * Keys are global person ids and values the cadre file ids to store. Each white-list row whose
     * employee's global person is a key gets that key's value, and all matched rows are saved in
     * one update.
     */
    public void updateCadreFile(Map<Long, Long> personAndCadreFile){
        Set<Long> keySet = personAndCadreFile.keySet();
        // 消息白名单有任职信息的
        QFilter qFilter = new QFilter("employee.globalperson", "in", keySet);
        DynamicObject[] dynamicObjects = msgWhiteListServiceHelper.query("employee,cadrefile", qFilter.toArray());
        for(DynamicObject msgWhiteList : dynamicObjects){
            Long globalPerson = msgWhiteList.getLong("employee.globalperson.id");
            msgWhiteList.set("cadrefile", personAndCadreFile.get(globalPerson));
        }
        msgWhiteListServiceHelper.update(dynamicObjects);
    }

    public void updateCadreFileNull(List<Long> globalPersonIds){
        QFilter qFilter = new QFilter("employee.globalperson", "in", globalPersonIds);
        DynamicObject[] dynamicObjects = msgWhiteListServiceHelper.query("employee,cadrefile", qFilter.toArray());
        for(DynamicObject msgWhiteList : dynamicObjects){
            // Every matched row gets 0L as cadrefile, and all rows are saved together; persons
            // with no white-list row are simply not touched.
            msgWhiteList.set("cadrefile", 0L);
        }
        msgWhiteListServiceHelper.update(dynamicObjects);
    }

    public DynamicObject[] getMsgWhiteListInfo(){
        // No filter is passed, so the query is not narrowed by any condition.
        return msgWhiteListServiceHelper.query("employee", null);
    }

    public DynamicObject[] getMsgWhiteListInfos(List<Long> employees){
        QFilter qFilter = new QFilter("employee", "in", employees);
        return msgWhiteListServiceHelper.query("id,employee", qFilter.toArray());
    }


    /**
     * 写入操作日志
     * @param bizObjId 业务对象id
     * @param opDescription 描述
     */
    public void addLogInfo(String bizObjId, MultiLangEnumBridge opDescription){
        // The entry records the current user, client type and login IP from RequestContext, the
        // soebs app id and the current time. The operation is always logged under key "addper"
        // with the localized name for adding.
        ILogService logService = (ILogService) ServiceFactory.getService(ILogService.class);
        String appId = PermCommonUtil.getAppIdFromSuspectedAppNum("soebs");
        OpLogAppInfo logInfo = new OpLogAppInfo();
        logInfo.setUserID(RequestContext.get().getCurrUserId());
        logInfo.setBizAppID(appId);
        logInfo.setBizObjID(bizObjId);
        logInfo.setOpTime(new Date());
        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(RequestContext.get().getLoginIP());
        logInfo.setOpName("addper", ResManager.loadKDString("新增", "MessageWhiteListPlugin_3", "sihc-soebs-formplugin"));
        logInfo.setOpDesc(opDescription);
        logService.addLog(logInfo);
    }

    public void addPartSucLogInfo(String bizObjId, MultiLangEnumBridge opDescription, int totalCount, String operationName, int successCount){
        ILogService logService = (ILogService) ServiceFactory.getService(ILogService.class);
        String appId = PermCommonUtil.getAppIdFromSuspectedAppNum("soebs");
        OpLogAppInfo logInfo = new OpLogAppInfo();
        logInfo.setUserID(RequestContext.get().getCurrUserId());
        logInfo.setBizAppID(appId);
        logInfo.setBizObjID(bizObjId);
        logInfo.setOpTime(new Date());
        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(RequestContext.get().getLoginIP());
        logInfo.setOpName("addper", ResManager.loadKDString("新增", "MessageWhiteListPlugin_3", "sihc-soebs-formplugin"));
        // The failure count is derived rather than passed in: total 10 and success 7 give fail 3.
        // The four values follow the description in the order total, operation name, success,
        // fail.
        int fail = totalCount - successCount;
        logInfo.setOpDesc(opDescription, String.valueOf(totalCount), operationName, String.valueOf(successCount), String.valueOf(fail));
        logService.addLog(logInfo);
    }
}
