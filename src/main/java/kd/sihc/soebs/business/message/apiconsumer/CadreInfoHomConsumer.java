/*
 * Handles an employee-change message for one person. It loads the person's cadre details and stops
 * with success when the person is not an empcadre. Otherwise it resolves the cadre management
 * organization from the highest-grade appointment. Only when to-do generation is configured does
 * it invalidate pending to-dos and then create a to-do, update the existing cadre file, or both.
 * The branch depends on whether a cadre file exists, whether it is effective, and whether its
 * management organization differs from the resolved one. A missing management organization is the
 * only failure result.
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

public class CadreInfoHomConsumer{
    private static final Log LOG = LogFactory.getLog( CadreInfoHomConsumer.class );

    /**
     * 1.判断是否为三类人员，不是则不进行任何处理，直接返回
     * 2.根据变化的员工信息生成相应的干部档案待办，并且，如果有干部档案，则需要修改干部档案中的值
     * @param perInfo
     * @return
     */
    public static CadreMsgRes homConsumer( Map<String, Long> perInfo ){
        CadreMsgRes msgRes = new CadreMsgRes();
        // All later steps read from this DTO; its global person id links the message to the cadre
        // file and to pending to-dos.
        CadreInfoPreDTO cadrePreInfo = CadreInfoConsumerHelper.getCadrePreInfoDTO( perInfo );
        LOG.info( "CadreInfoHomConsumer-getCadrePreInfoDTO employeeId:{};assignmentId:{},employeeName:{}",cadrePreInfo.getEmployeeId(),cadrePreInfo.getAssignmentId(),cadrePreInfo.getEmployeenName() );
        //1.查询人员是否是三类人员
        boolean isCadreOrNot = cadrePreInfo.getCadreOrNot();
        if ( !isCadreOrNot ) {
            LOG.info( "CadreInfoHomConsumer-personName={}-isNotCader", cadrePreInfo.getEmployeenName() );
            // A non-cadre is reported as handled, not as a failure.
            msgRes.setBoolenRes(true);
            return msgRes;
        }
        // These stay 0 when there is no highest-grade relation record. The management organization
        // is then looked up with 0 for both the organization and the category.
        Long cadrecategoryMax = 0L;
        Long admOrgIdMax = 0L;
        Long employeeIdNew = 0L;
        //2.是三类人员，查任职经历
        DynamicObject maxGradeEmpposorgrelInfo = cadrePreInfo.getEmpposorgrelDO();
        if (maxGradeEmpposorgrelInfo != null) {
            LOG.info("CadreInfoHomConsumer-consumer-msg:get maxGradeEmpposorgrelInfo is not null");
            Long admOrgId = cadrePreInfo.getEmpposorgrelDO().getLong("adminorg.id");
            //查出最高级的行政组织
            cadrePreInfo.setAdmOrgId(admOrgId);
            cadrecategoryMax = cadrePreInfo.getCadrecategory();
            employeeIdNew = cadrePreInfo.getEmployeeId();
            admOrgIdMax = cadrePreInfo.getAdmOrgId();
        }
        //3.最高级行政组织对应的最新干部管理组织
        Long manageOrgMax = CadreInfoConsumerHelper.getManageOrg(admOrgIdMax, cadrecategoryMax, cadrePreInfo.getEmployeeId());
        cadrePreInfo.setManageOrg(manageOrgMax);
        // Without a management organization no to-do or file can be routed, so the method returns
        // a failure with a localized message before changing any data.
        if (manageOrgMax == null) {
            msgRes.setBoolenRes( false );
            String errInfo = ResManager.loadKDString( "未匹配到对应干部管理权组织，请检查干部管理范围配置。",
                    "MsgConsumerInfo_0", "sihc-soebs-business" );
            msgRes.setErrInfo( errInfo );
            LOG.info( "CadreInfoHomConsumer-consumer-msg:get ManageOrg is null" );
            return msgRes;
        } else {
            LOG.info("CadreInfoHomConsumer-consumer-msg:get manageOrg is {}", manageOrgMax);
        }
        //4.1档案参数配置是否配置了处理待办(是否自动生成干部档案待办)
        boolean isCadreTodoConfig = CadreInfoConsumerHelper.isCadreToDoOrNot();
        //4.3是否有干部档案
        DynamicObject cadreFileDO = CadreInfoConsumerHelper.getCadreByPersonGlobalPersonId(cadrePreInfo.getGlobalPersonId());
        boolean ishaveCadreFile = CadreInfoConsumerHelper.isHaveCadreFileOrNotByDO(cadreFileDO);
        //有干部档案则获取档案的管理组织
        Long manageOrgCadreFile = 0L;
        //初始化为false
        boolean isManageOrgChange = false;
        // Without a file, manageOrgCadreFile stays 0 and isManageOrgChange stays false; both
        // matter only in branches that require a file.
        if (ishaveCadreFile) {
            manageOrgCadreFile = cadreFileDO.getDynamicObject("manageorg").getLong("id");
            //获取目标干部组织，干部档案管理权组织是否有变化
            isManageOrgChange = CadreInfoConsumerHelper.isManageOrgChange(manageOrgMax, manageOrgCadreFile);
        }
        //4.4 校验档案是否生效
        boolean isHaveCadreFileInEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFileDO);
        LOG.info("CadreInfoHomConsumer-consumer-msg:ishaveCadreFile={};isHaveCadreFileInEffect={};isCadreTodoConfig={}", ishaveCadreFile, isHaveCadreFileInEffect, isCadreTodoConfig);
        //当配置了干部待办处理（1.校验档案管理权组织 2.校验关键更新字段）
        if (isCadreTodoConfig) {
            //4.5将待办中心的未处理待办作废
            CadreInfoConsumerHelper.invalidCadreToDo( cadrePreInfo.getGlobalPersonId());
            // When no relation record was found, this writes 0 into the category used by the param
            // below.
            cadrePreInfo.setCadrecategory(cadrecategoryMax);
            cadrePreInfo.setManageOrg(manageOrgMax);
            // Built from the person's current data and used by the no-file and not-effective
            // branches; the changed-organization branch replaces it.
            Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamEmp(cadrePreInfo);
            cadreTodoParam.put( "eventsource" , "1" );
            cadreTodoParam.put("appremoverel",cadrePreInfo.getAppRemoverelId());
            //无干部档案，根据干部管理组织去匹配管理权代办（首次创建）
            if (!ishaveCadreFile) {
                cadreTodoParam.put("todotype", "1");
                //根据选择的干部管理组织创建一条待办对应的管理权组织代办
                LOG.info("CadreInfoHomConsumer-consumer-msg: isCadreTodoConfig=true,ishaveCadreFile=false createCadreToDo start");
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("CadreInfoHomConsumer-consumer-msg: isCadreTodoConfig=true,ishaveCadreFile=false createCadreToDo end");
            } else if (ishaveCadreFile && isHaveCadreFileInEffect && isManageOrgChange) {
                //4.6有生效中的干部档案，干部管理组织有变化，创建待办并更新档案
                LOG.info("CadreInfoHomConsumer-consumer-msg: isCadreTodoConfig=true,ishaveCadreFile=true,isHaveCadreFileInEffect=true isManageOrgChange =true createCadreToDo start");
                cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFileDO);
                cadreTodoParam.put("eventsource", "1");
                cadreTodoParam.put("employee", employeeIdNew);
                cadreTodoParam.put("todotype", "2");
                cadreTodoParam.put("targetmanageorg", manageOrgMax);
                cadreTodoParam.put("empposorgrel", cadrePreInfo.getEmpposorgrelId());
                cadreTodoParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
                cadreTodoParam.put("empcadre", cadrePreInfo.getEmpcadreId());
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                // A second map is built from the same file, so the to-do keys added above do not
                // leak into the update. The update records only the new employee and appointment
                // relation.
                Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFileDO);
                LOG.info("CadreInfoHomConsumer-consumer-msg:  employeeIdNew is  {}", employeeIdNew);
                cadreFileParam.put("employeequjo", employeeIdNew);
                //任免关系id
                cadreFileParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
                CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
                LOG.info("CadreInfoHomConsumer-consumer-msg: isCadreTodoConfig=true,ishaveCadreFile=true,isHaveCadreFileInEffect=true isManageOrgChange =true  createCadreToDo end");
            } else if (ishaveCadreFile && isHaveCadreFileInEffect && !isManageOrgChange) {
                LOG.info("CadreInfoHomConsumer-consumer-msg: isHaveCadreFile=true,ishaveCadreFile=true,isHaveCadreFileInEffect=true,isManageOrgChange=false updateCadreFile start");
                //4.7有生效中的干部档案，干部管理组织未变化，按档案的管理组织更新干部档案
                cadrePreInfo.setManageOrg(manageOrgCadreFile);
                cadrePreInfo.setCadrecategory(cadrecategoryMax);
                Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadrePreInfo);
                cadreFileParam.put("eventsource", "1");
                CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
                LOG.info("CadreInfoHomConsumer-consumer-msg: isHaveCadreFile=true,ishaveCadreFile=true,isHaveCadreFileInEffect=true,isManageOrgChange=false updateCadreFile end");
            } else if (ishaveCadreFile && !isHaveCadreFileInEffect) {
                LOG.info("CadreInfoHomConsumer-consumer-msg: isCadreTodoConfig=true,ishaveCadreFile=true,isHaveCadreFileInEffect=false createCadreToDo start");
                //4.8有干部档案但是该档案未生效，不需要新增和更新（统一走干部档案待办）
                cadreTodoParam.put("todotype", "1");
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("CadreInfoHomConsumer-consumer-msg: isCadreTodoConfig=true,ishaveCadreFile=true,isHaveCadreFileInEffect=false createCadreToDo end");
            }
        }
        msgRes.setBoolenRes(true);
        return msgRes;
    }
}
