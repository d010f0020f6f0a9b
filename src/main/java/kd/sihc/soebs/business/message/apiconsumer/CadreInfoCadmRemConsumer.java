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
 * Holds one static entry point; the logger is its only field, so calls share no state.
 */
public class CadreInfoCadmRemConsumer {

    private static final Log LOG = LogFactory.getLog(CadreInfoCadmRemConsumer.class);


    /**
     * @param isChangeCadreInfo 干部信息是否变化
     * @param perInfo           人员信息
     * @return 消费结果
     */
    public static CadreMsgRes cadmRemConsumer(boolean isChangeCadreInfo, Map<String, Long> perInfo) {
        // The flag is false in two cases, no effective cadre file or no matched managing org; all
        // other paths report true.
        CadreMsgRes msgRes = new CadreMsgRes();
        // Both ids serve only logging; the DTO below is what the rest of the method reads.
        Long employeeId = perInfo.get("employee_id");
        Long globalPersonId = perInfo.get("globalPersonId");
        // Loaded before the change check so its fields appear in the log even when the message is
        // skipped.
        CadreInfoPreDTO cadrePreInfo = CadreInfoConsumerHelper.getCadrePreInfoDTO(perInfo);
        LOG.info("CadreInfoCadmRemConsumer-getCadrePreInfoDTO globalPersonId is:{}; employeeId:{};assignmentId:{},employeeName:{}", globalPersonId,cadrePreInfo.getEmployeeId(),cadrePreInfo.getAssignmentId(),cadrePreInfo.getEmployeenName());
        if (!isChangeCadreInfo) {
            LOG.info("CadreInfoCadmRemConsumer-consumer-msg: isChangeCadreInfo=false,employeeId={}", employeeId);
            msgRes.setBoolenRes(true);
            return msgRes;
        }
        //获取干部档案
        DynamicObject cadreFileDO = CadreInfoConsumerHelper.getCadreByPersonGlobalPersonId(cadrePreInfo.getGlobalPersonId());
        boolean  isHaveCadreFileInEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFileDO);
        if (!isHaveCadreFileInEffect) {
            //使该干部对应的所有待办失效
            CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getGlobalPersonId());
            msgRes.setBoolenRes(false);
            msgRes.setErrInfo("is not HaveCadreFileInEffect");
            LOG.info("CadreInfoCadmRemConsumer-consumer-msg:isHaveCadreFileInEffect=false");
            return msgRes;
        }
        LOG.info("CadreInfoCadmRemConsumer-consumer-msg:isHaveCadreFileInEffect=true");
        DynamicObject maxGradeEmpposorgrelInfo = cadrePreInfo.getEmpposorgrelDO();
        if(maxGradeEmpposorgrelInfo == null){
            //生成干部转出待办
            boolean isCadreOrNot = cadrePreInfo.getCadreOrNot();
            if(!isCadreOrNot && isHaveCadreFileInEffect){
                LOG.info("CadreInfoCadmRemConsumer-consumer-cadreTodo isCadreOrNot is false and isHaveCadreFileEffect is true CadreOut start");
                //使该干部对应的所有待办失效
                CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getGlobalPersonId());
                Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFileDO);
                cadreTodoParam.put("eventsource","3");
                cadreTodoParam.put("todotype","3");
                Long manageOrgCadreFile = cadreFileDO.getDynamicObject("manageorg").getLong("id");
                cadreTodoParam.put("manageorg",manageOrgCadreFile);
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("CadreInfoCadmRemConsumer-consumer-cadreTodo CadreOut end");
            }
            msgRes.setBoolenRes(true);
            LOG.info("CadreInfoCadmRemConsumer-consumer-msg:getMaxGradeEmppByEmployeeId=null");
            return msgRes;
        }
        //1、获取最高职务人岗关系对应的行政组织
        Long admOrgIdMaxGrade = Long.parseLong(maxGradeEmpposorgrelInfo.get("adminorg_id").toString());
        //2、获取干部管理类别
        Long cadretypeIdMaxGrade =  cadrePreInfo.getCadrecategory();
        LOG.info("CadreInfoCadmRemConsumer-consumer-msg:getMaxGradeEmppByEmployeeId is not noll id={},admOrgIdMaxGrade={},cadretypeIdMaxGrade={}",cadrePreInfo.getEmpposorgrelId(),admOrgIdMaxGrade,cadretypeIdMaxGrade);
        //通过行政组织和干部管理类别查找管理权组织
        Long manageOrgMaxGrade = CadreInfoConsumerHelper.getManageOrg(admOrgIdMaxGrade, cadretypeIdMaxGrade, cadrePreInfo.getEmployeeId());
        if(manageOrgMaxGrade == null){
            msgRes.setBoolenRes(false);
            String errInfo = ResManager.loadKDString("未匹配到对应干部管理权组织，请检查干部管理范围配置。", "MsgConsumerInfo_0", "sihc-soebs-business", new Object[0]);
            msgRes.setErrInfo(errInfo);
            return msgRes;
        }
        //3、通过干部档案的管理权组织，来判断是否管理权发生了变化。
        Long manageOrgCadreFile = cadreFileDO.getDynamicObject("manageorg").getLong("id");
        LOG.info("CadreInfoCadmRemConsumer-consumer-msg:manageOrgMaxGrade={},manageOrgCadreFile={}}",manageOrgMaxGrade,manageOrgCadreFile);
        boolean isManageOrgChange = CadreInfoConsumerHelper.isManageOrgChange(manageOrgMaxGrade, manageOrgCadreFile);
        //4、判断更新字段是否有影响
        CadreInfoPreDTO cadreOrTodoInfo = CadreInfoConsumerHelper.getCadrePreInfoDTO(perInfo);
        boolean isUpdateCadreFile = CadreInfoConsumerHelper.isUpdateCadreFileApp(cadreOrTodoInfo, cadreFileDO);
        //5、判断配置信息中是否配置了生成干部待办
        boolean isCadreTodoConfig = CadreInfoConsumerHelper.isCadreToDoOrNot();
        LOG.info("CadreInfoCadmRemConsumer-consumer-msg:isManageOrgChange={};isUpdateCadreFile={};isCadreTodoConfig={}",isManageOrgChange,isUpdateCadreFile,isCadreTodoConfig);
        if (isManageOrgChange && isCadreTodoConfig) {
            LOG.info("CadreInfoCadmRemConsumer-consumer-msg: isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo start");
            Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFileDO);
            cadreTodoParam.put("eventsource","3");
            cadreTodoParam.put("targetmanageorg",manageOrgMaxGrade);
            cadreTodoParam.put("todotype","2");
            cadreTodoParam.put("empposorgrel",cadrePreInfo.getEmpposorgrelId());
            cadreTodoParam.put("appremoverel",cadrePreInfo.getAppRemoverelId());
            cadreTodoParam.put("empcadre",cadrePreInfo.getEmpcadreId());
            CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
            LOG.info("CadreInfoCadmRemConsumer-consumer-msg: isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo end");
        }
        //6、管理权未变更：使所有待办失效，并按需更新干部档案
        if (!isManageOrgChange) {
            //使该干部对应的所有待办失效
            CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getGlobalPersonId());
            if (isUpdateCadreFile && isCadreTodoConfig) {
                LOG.info("CadreInfoCadmRemConsumer-consumer-msg: isUpdateCadreFile=true,isCadreTodoConfig=true updateCadreFile start");
                cadreOrTodoInfo.setCadrecategory(cadretypeIdMaxGrade);
                cadreOrTodoInfo.setManageOrg(manageOrgCadreFile);
                Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
                cadreFileParam.put("eventsource","3");
                cadreFileParam.put("appremoverel",cadrePreInfo.getAppRemoverelId());
                CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
                LOG.info("CadreInfoCadmRemConsumer-consumer-msg: isUpdateCadreFile=true,isCadreTodoConfig=true updateCadreFile end");
            }else if (isUpdateCadreFile && !isCadreTodoConfig){
                LOG.info("CadreInfoCadmRemConsumer-consumer-msg: isUpdateCadreFile=true,isCadreTodoConfig=false updateCadreFile start");
                cadreOrTodoInfo.setCadrecategory(cadretypeIdMaxGrade);
                cadreOrTodoInfo.setManageOrg(manageOrgMaxGrade);
                Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
                cadreFileParam.put("eventsource","3");
                cadreFileParam.put("appremoverel",cadrePreInfo.getAppRemoverelId());
                CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
                LOG.info("CadreInfoCadmRemConsumer-consumer-msg: isUpdateCadreFile=true,isCadreTodoConfig=false updateCadreFile end");
            }
        }
        msgRes.setBoolenRes(true);
        LOG.info("CadreInfoCadmRemConsumer-consumer-msg:over");
        return msgRes;
    }

}
