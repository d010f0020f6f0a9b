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
public class CadreInfoCadmAppRemEffectConsumer {

    private static final Log LOG = LogFactory.getLog(CadreInfoCadmAppConsumer.class);
    /**
     * The result flag is false only when no managing org matches the relation; every other return
     * reports true, even when nothing is created or updated.
     */
    public static CadreMsgRes cadmAppRemEffectConsumer(boolean isChangeCadreInfo, Map<String,Long> perInfo) {
        CadreMsgRes msgRes = new CadreMsgRes();
        // Read only for the log line of the early-return branch below.
        Long employeeId = perInfo.get("employee");
        if(!isChangeCadreInfo){
            LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg: isChangeCadreInfo=false,employeeId={}", employeeId);
            msgRes.setBoolenRes(true);
            return msgRes;
        }
        CadreInfoPreDTO cadrePreInfo = CadreInfoConsumerHelper.getCadrePreInfoDTO(perInfo);
        Long globalPersonId = perInfo.get("globalPersonId");
        LOG.info("CadreInfoCadmRemConsumer-getCadrePreInfoDTO globalPersonId is:{}; employeeId:{};assignmentId:{},employeeName:{}", globalPersonId,cadrePreInfo.getEmployeeId(),cadrePreInfo.getAssignmentId(),cadrePreInfo.getEmployeenName());
        //获取配置信息
        boolean isCadreTodoConfig = CadreInfoConsumerHelper.isCadreToDoOrNot();
        //获取干部档案
        DynamicObject cadreFile = CadreInfoConsumerHelper.getCadreByPersonGlobalPersonId(cadrePreInfo.getGlobalPersonId());
        // Computed before branching because both the relation path and the no-relation path depend
        // on it.
        boolean isHaveCadreFileEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFile);
        LOG.info("CadreInfoCadmAppRemEffectConsumer- getEmployeenName:{};AppRemoverelId:{};isHaveCadreFileEffect:{}", cadrePreInfo.getEmployeenName(),cadrePreInfo.getAppRemoverelId(),isHaveCadreFileEffect);
        // A relation id of null or 0 both count as no appointment-removal relation; for example id
        // 0L falls through to the cadre-out check.
        if (cadrePreInfo.getAppRemoverelId() != null && !cadrePreInfo.getAppRemoverelId().equals(0L)) {
            //获取免职对象的DO
            DynamicObject appointRemoveRel = cadrePreInfo.getAppRemRelDO();
            // Both references are dereferenced directly, so the relation DO must carry adminorg
            // and cadrecat; the category id is reused later for the file update.
            Long admOrgIdMaxGrade = appointRemoveRel.getDynamicObject("adminorg").getLong("id");
            Long cadretypeIdMax = appointRemoveRel.getDynamicObject("cadrecat").getLong("id");
            //通过任免关系中的行政组织和干部类别查找管理权组织
            Long manageOrgMax = CadreInfoConsumerHelper.getManageOrg(admOrgIdMaxGrade, cadretypeIdMax, cadrePreInfo.getEmployeeId());
            if(manageOrgMax == null){
                msgRes.setBoolenRes(false);
                String errInfo = ResManager.loadKDString("未匹配到对应干部管理权组织，请检查管理权配置", "MsgConsumerInfo_0", "sihc-soebs-business", new Object[0]);
                msgRes.setErrInfo(errInfo);
                return msgRes;
            }
            if(isHaveCadreFileEffect) {
                //1.1 有生效的干部档案
                //通过干部档案的管理权组织，来判断管理权组织是否调整
                Long manageOrgCadreFile = cadreFile.getDynamicObject("manageorg").getLong("id");
                boolean isManageOrgChange = CadreInfoConsumerHelper.isManageOrgChange(manageOrgMax, manageOrgCadreFile);
                LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg:isHaveCadreFileEffect={};isManageOrgChange={};isCadreTodoConfig={}", isHaveCadreFileEffect,isManageOrgChange,isCadreTodoConfig);
                if (isManageOrgChange && isCadreTodoConfig) {
                    //管理权有变更且配置了生成干部待办：生成目标管理权组织为最新管理权组织的待办
                    LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg: isHaveCadreFileEffect=true,isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo start");
                    Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
                    cadreTodoParam.put("eventsource","3");
                    cadreTodoParam.put("targetmanageorg",manageOrgMax);
                    cadreTodoParam.put("empposorgrel",cadrePreInfo.getEmpposorgrelId());
                    cadreTodoParam.put("appremoverel",cadrePreInfo.getAppRemoverelId());
                    cadreTodoParam.put("empcadre",cadrePreInfo.getEmpcadreId());
                    cadreTodoParam.put("todotype","2");
                    CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                    LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg: isHaveCadreFile=true,isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo end");
                }
                //管理权未变更，自动更新干部档案的免职信息、管理权、干部管理类别
                if (!isManageOrgChange) {
                    //使该干部对应的所有待办失效
                    CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getGlobalPersonId());
                    boolean isUpdateCadreFile = CadreInfoConsumerHelper.isUpdateCadreFileByAppointRemoveRel(appointRemoveRel,cadreFile);
                    if(isUpdateCadreFile) {
                        LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg: isHaveCadreFile=true,isUpdateCadreFile=true,isCadreTodoConfig=true createCadreToDo start");
                        Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreParamAppRemEffect(cadrePreInfo,appointRemoveRel);
                        cadreFileParam.put("manageorg", CadreInfoConsumerHelper.getDObyTypeAndId("haos_adminorghrf7", manageOrgCadreFile));
                        cadreFileParam.put("cadrecategory",CadreInfoConsumerHelper.getDObyTypeAndId("hbss_cadrecategory", cadretypeIdMax));
                        CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
                        LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg: isHaveCadreFile=true,isUpdateCadreFile=true,isCadreTodoConfig=true createCadreToDo end");
                    }
                }
            }else {
                //1.2 无生效的干部档案：配置了生成干部待办时生成待办
                LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg:isHaveCadreFileEffect={};isCadreTodoConfig={}",  isHaveCadreFileEffect,isCadreTodoConfig);
                if(isCadreTodoConfig){
                    LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg: isHaveCadreFileEffect=false,isCadreTodoConfig=true createCadreToDo start");
                    Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreParamAppRemEffect(cadrePreInfo,appointRemoveRel);
                    cadreTodoParam.put("manageorg",manageOrgMax);
                    cadreTodoParam.put("cadrecategory",cadretypeIdMax);
                    cadreTodoParam.put("eventsource","3");
                    cadreTodoParam.put("todotype","1");
                    CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                    LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg: isHaveCadreFileEffect=false,isCadreTodoConfig=true createCadreToDo end");
                }
            }
            msgRes.setBoolenRes(true);
            LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg:over");
            return msgRes;
        }
        //没有任免关系
        boolean isCadreOrNot = cadrePreInfo.getCadreOrNot();
        LOG.info("CadreInfoCadmAppRemEffectConsumer- PersonName:{};isCadreOrNot:{}", cadrePreInfo.getEmployeenName(),isCadreOrNot);
        if(!isCadreOrNot && isHaveCadreFileEffect){
            //生成干部待办-转出
            LOG.info("CadreInfoCadmAppRemEffectConsumer-cadreTodo isCadreOrNot is false and isHaveCadreFileEffect is true CadreOut start");
            Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
            cadreTodoParam.put("eventsource","3");
            cadreTodoParam.put("todotype","3");
            Long manageOrgCadreFile = cadreFile.getDynamicObject("manageorg").getLong("id");
            cadreTodoParam.put("manageorg",manageOrgCadreFile);
            cadreTodoParam.put("empposorgrel",cadrePreInfo.getEmpposorgrelId());
            cadreTodoParam.put("appremoverel",cadrePreInfo.getAppRemoverelId());
            cadreTodoParam.put("empcadre",cadrePreInfo.getEmpcadreId());
            CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
            LOG.info("CadreInfoCadmAppRemEffectConsumer-cadreTodo CadreOut end");
        }
        msgRes.setBoolenRes(true);
        LOG.info("CadreInfoCadmAppRemEffectConsumer-consumer-msg:getMaxGradeEmppByEmployeeId=null");
        return msgRes;
    }
}
