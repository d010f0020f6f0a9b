/*
 * Handles a removal message for one employee and brings cadre data into line with the posts the
 * person still holds, using the same CadreInfoConsumerHelper calls as the appointment handler.
 * When no post relation remains, a person no longer flagged as a cadre who still has a file in
 * effect always gets a to-do of type "3", whatever the configuration, and the method returns.
 * Otherwise the management organization is resolved from the highest-grade post. The person then
 * gets a new to-do or file, or the existing file is compared by scope: a changed scope raises a
 * type "2" to-do when to-dos are configured, and an unchanged one updates the file directly. An
 * unresolved management organization is the only return with boolenRes false.
 */
package kd.sihc.soebs.business.message.apiconsumer;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.common.constants.dto.request.CadreInfoPreDTO;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

/**
 * 岗位职务免任消息者
 *
 */
public class CadreInfoCadmAppRemConsumer {
    private static final Log LOG = LogFactory.getLog(CadreInfoCadmAppRemConsumer.class);

    /**
     * 处理免任消息，根据管理范围和待办配置生成干部待办或同步干部档案。
     *
     * @param isChangeCadreInfo 任职信息是否变化
     * @param perInfo 人员信息
     * @return 处理结果
     */
    public static CadreMsgRes cadmAppRemConsumer(final boolean isChangeCadreInfo, final Map<String, Long> perInfo
            ) {
        final CadreMsgRes msgRes = new CadreMsgRes();
        final Long employeeId = perInfo.get("employee");
        // Same early return as the appointment handler: no assignment change means success with no
        // cadre work.
        if (!isChangeCadreInfo) {
            //任职信息变化且为false,则不需要处理
            LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isChangeCadreInfo=false,employeeId={}",employeeId);
            msgRes.setBoolenRes(true);
            return msgRes;
        }
        //干部信息变化格式转换
        final CadreInfoPreDTO cadrePreInfo = CadreInfoConsumerHelper.getCadrePreInfoDTO(perInfo);
        LOG.info("CadreInfoCadmAppRemConsumer-getCadrePreInfoDTO getEmployeeId:{};getAssignmentId:{},PersonName:{}",
                cadrePreInfo.getEmployeeId(),cadrePreInfo.getAssignmentId(),cadrePreInfo.getEmployeenName());
        //最大岗级的岗位任职关系，如果为空，则不需要同步到干部模块
        final DynamicObject maxGradeEmpposorgrelInfo = cadrePreInfo.getEmpposorgrelDO();
        //获取个人的生效中干部信息
        final DynamicObject cadreFile = CadreInfoConsumerHelper.getCadreByPersonGlobalPersonId(cadrePreInfo.getGlobalPersonId());
        //生效档案是否存在
        final boolean isHaveCadreFileEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFile);
        // With no file in effect, every pending to-do for the global person is voided first, so
        // any to-do raised below is not stacked on an older one.
        if (!isHaveCadreFileEffect) {
            //如果生效中不存在干部信息，把全部的待办都作废，然后根据条件判断是否重新生成待办
            //作废原来的待办
            CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getGlobalPersonId());
        }
        // Unlike the appointment handler, a missing relation here ends in success rather than
        // failure.
        if (maxGradeEmpposorgrelInfo == null) {
            //如果免职之后找不到最大岗级的免职关系，说明现在不是干部，任免事件都不用产生了,只要有生效中的档案，就出干部
            final boolean isCadreOrNot = cadrePreInfo.getCadreOrNot();
            // If the person is still flagged as a cadre, or has no file in effect, only the
            // invalidation above (when it ran) has happened, and true is returned.
            if (!isCadreOrNot && isHaveCadreFileEffect) {
                LOG.info("CadreInfoCadmAppRemConsumer-cadmAppRemConsumer-cadreTodo isCadreOrNot is false and isHaveCadreFileEffect is true CadreOut start");
                //作废原来的待办
                CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getGlobalPersonId());
                //干部出干部待办不去配置里面取是否生成，默认产生
                final Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
                cadreTodoParam.put("eventsource", "3");
                cadreTodoParam.put("todotype", "3");
                final Long manageOrgCadreFile = cadreFile.getDynamicObject("manageorg").getLong("id");
                cadreTodoParam.put("manageorg",manageOrgCadreFile);
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("CadreInfoCadmAppRemConsumer-cadmAppRemConsumer-cadreTodo CadreOut end");
            }
            msgRes.setBoolenRes(true);
            LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:getMaxGradeEmppByEmployeeId=null");
            return msgRes;
        }
        // The 0L initial value is replaced by the DTO's employee id before it is read.
        Long employeeIdNew = 0L;

        // Both values are parsed through their string forms; a missing value throws
        // NullPointerException, which is not caught here. The parsed id is used only in the log
        // below.
        final Long maxGradeEmpposorgrelInfoId = Long.parseLong(maxGradeEmpposorgrelInfo.get("id").toString());
        final Long admOrgIdMax = Long.parseLong(maxGradeEmpposorgrelInfo.get("adminorg_id").toString());
        //TODO 最高岗级中的岗位类型id
        final Long cadretypeIdMaxGrade = cadrePreInfo.getCadrecategory();
        //TODO 最高岗级中的管理权组织
        final Long manageOrgMaxGrade = CadreInfoConsumerHelper.getManageOrg(admOrgIdMax, cadretypeIdMaxGrade,
                cadrePreInfo.getEmployeeId());
        //最高岗级中的岗位员工id
        employeeIdNew = cadrePreInfo.getEmployeeId();
        LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:getMaxGradeEmppByEmployeeId is not noll"
                        + " id={},admOrgIdMaxGrade={},cadretypeIdMaxGrade={}",
                 maxGradeEmpposorgrelInfoId, admOrgIdMax, cadretypeIdMaxGrade);
        // 如果获取规则，获取到的任免主体和管理范围为空，则发送需要重处理请求
        if (manageOrgMaxGrade == null) {
            msgRes.setBoolenRes(false);
            final String errInfo = ResManager.loadKDString("未匹配到对应干部管理权组织，请检查干部管理范围配置。",
                    "MsgConsumerInfo_0",
                    "sihc-soebs-business", new Object[0]);

            LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:manageOrgMaxGrade=null");
            msgRes.setErrInfo(errInfo);
            return msgRes;
        }

        //配置是否需要产生待办
        final boolean isCadreTodoConfig = CadreInfoConsumerHelper.isCadreToDoOrNot();
        // The file is fetched a second time and cadreFileDO drives the checks below, while the
        // transfer branch still builds its update from the cadreFile read earlier.
        final DynamicObject cadreFileDO = CadreInfoConsumerHelper.getCadreByPersonGlobalPersonId(cadrePreInfo
                .getGlobalPersonId());
         final boolean isHaveCadreFileInEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFileDO);
        // With no file in effect, either a to-do of type "1" is raised with the resolved
        // organization and category, or, without to-do config, a new file is built from the DTO.
        if (!isHaveCadreFileInEffect) {
            LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:isHaveCadreFileInEffect=false");
            if (isCadreTodoConfig) {
                LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: createCadreToDo TODO_TYPE is createcader start");
                LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isHaveCadreFileInEffect=false,isCadreTodoConfig=true createCadreToDo start");
                final Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParam(cadrePreInfo);
                // Unlike the appointment handler, organization and category go straight into the
                // to-do map instead of onto the DTO.
                cadreTodoParam.put("manageorg", manageOrgMaxGrade);
                //设置岗位类型
                cadreTodoParam.put("cadrecategory", cadretypeIdMaxGrade);
                cadreTodoParam.put("eventsource", "3");
                cadreTodoParam.put("todotype", "1");
                cadreTodoParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: createCadreToDo TODO_TYPE is createcader end");
                LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isHaveCadreFile=false,isCadreTodoConfig=true createCadreToDo end");
            } else {
                LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isHaveCadreFile=false,isCadreTodoConfig=false createCadreFile start");
                //把对应的人生成一个档案
                //设定了管理范围
                cadrePreInfo.setManageOrg(manageOrgMaxGrade);
                //设置岗位类型
                cadrePreInfo.setCadrecategory(cadretypeIdMaxGrade);
                final Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadrePreInfo);
                cadreFileParam.put("eventsource", "3");
                cadreFileParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
                CadreInfoConsumerHelper.createCadreFile(cadreFileParam);
                LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isHaveCadreFile=false,isCadreTodoConfig=false createCadreFile end");
            }
            msgRes.setBoolenRes(true);
            return msgRes;
        }

        //干部管理范围
        final Long manageOrgCadreFile = cadreFileDO.getDynamicObject("manageorg").getLong("id");
        LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:manageOrgMaxGrade={},manageOrgCadreFile={}}",
                manageOrgMaxGrade, manageOrgCadreFile);
        //新老管理范围是否相等
        final boolean isManageOrgChange = CadreInfoConsumerHelper.isManageOrgChange(manageOrgMaxGrade,
                manageOrgCadreFile);
        //判断是否需要更新干部信息
        final boolean isUpdateCadreFile = CadreInfoConsumerHelper.isUpdateCadreFileApp(cadrePreInfo, cadreFileDO);
        LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:isManageOrgChange={};isUpdateCadreFile={};isCadreTodoConfig={}",
                isManageOrgChange, isUpdateCadreFile, isCadreTodoConfig);
        //作废原来的待办
        CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getGlobalPersonId());

        // A changed scope without to-do config falls to the else, where the check fails, so
        // nothing is written and true is still returned.
        if (isManageOrgChange && isCadreTodoConfig) {
            //管理范围变化且需要产生待办
            LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo start");
            final Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFileDO);
            cadreTodoParam.put("eventsource", "3");
            cadreTodoParam.put("targetmanageorg", manageOrgMaxGrade);
            cadreTodoParam.put("todotype", "2");
            cadreTodoParam.put("empposorgrel", cadrePreInfo.getEmpposorgrelId());
            cadreTodoParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
            cadreTodoParam.put("empcadre", cadrePreInfo.getEmpcadreId());
            CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
            // 转出更新原干部信息
            LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo end");
            //获取更新的参数
            final Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
            LOG.info("CadreInfoCadmAppConsumer-consumer-msg:  employeeIdNew is  {}",employeeIdNew);
            cadreFileParam.put("employeequjo", employeeIdNew);
            CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
        } else {
            // This update does not consult isCadreTodoConfig, so it runs with or without to-do
            // configuration.
            if (!isManageOrgChange && isUpdateCadreFile) {

                LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isUpdateCadreFile=true,isCadreTodoConfig=true updateCadreFile start");
                //管理范围未变化且需要更新干部信息，直接更新
                cadrePreInfo.setCadrecategory(cadretypeIdMaxGrade);
                // The file's own management organization stays on the DTO for the update.
                cadrePreInfo.setManageOrg(manageOrgCadreFile);
                final Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadrePreInfo);
                cadreFileParam.put("eventsource", "3");
                cadreFileParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
                CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
                LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isUpdateCadreFile=true,isCadreTodoConfig=true updateCadreFile end");
            }
        }
        // Reached by every remaining path, including ones that made no change.
        msgRes.setBoolenRes(true);
        LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:over");
        return msgRes;
    }

}
