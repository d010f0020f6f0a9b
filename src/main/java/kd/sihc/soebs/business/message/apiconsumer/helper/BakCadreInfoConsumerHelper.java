package kd.sihc.soebs.business.message.apiconsumer.helper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreTodoListDomainService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.impl.EmployeeWrapperServiceImpl;
import kd.sihc.soebs.common.constants.dto.request.BakCadreInfoPreDTO;

public class BakCadreInfoConsumerHelper {

    private static final Log LOG = LogFactory.getLog(BakCadreInfoConsumerHelper.class);
    /**
     * Shared by the three affair lookups below; each lookup loads one record by id through it.
     */
    private static HRBaseServiceHelper APPREMAFFAIRS_SERVICEHELPER = new HRBaseServiceHelper("soecadm_araffair");

    /**
     * Builds the DTO from the employeeId and assignmentId entries of perInfo. Any exception,
     * including a missing key or a null busType, is logged and swallowed. The DTO is then returned
     * holding only the fields set before the failure, so callers must cope with null parts.
     */
    public static BakCadreInfoPreDTO getBakCadrePreInfoDTO(Map<String, Long> perInfo, String busType, Long globalPersonId) {
        LOG.info("BakCadreInfoPreDTO start");
        BakCadreInfoPreDTO bakCreateInfoDto = new BakCadreInfoPreDTO();

        try {
            bakCreateInfoDto.setGlobalPersonId(globalPersonId);
            // Values go through toString before parsing, so a missing entry throws inside the try
            // and leaves only globalPersonId set.
            Long employeeId = Long.parseLong(perInfo.get("employeeId").toString());
            bakCreateInfoDto.setEmployeeId(employeeId);
            Long assignmentId = Long.parseLong(perInfo.get("assignmentId").toString());
            bakCreateInfoDto.setAssignmentId(assignmentId);
            // 岗位与组织信息仅在 busType 不为 "0" 时查询
            if (!busType.equals("0")) {
                LOG.info("BakCadreInfoConsumerHelper-person-name,busType is : {}", busType);
                // The second argument is passed as null. A null result leaves empposorgrelInfo
                // unset, which getBakCadreTodoParam treats as having no current assignment.
                DynamicObject mainEmployee =IEmpposorgrelWrapperService.getInstance().
                        queryOnDutyPrimaryEmpPosOrgRelByEmployeeId(employeeId,null);
                if (mainEmployee != null) {
                    bakCreateInfoDto.setEmpposorgrelInfo(mainEmployee);
                }
                DynamicObject orgDyn = BakCadreApplicationService.getInstance().getOrgByEmployeeId(employeeId);
                bakCreateInfoDto.setOrg(orgDyn);
            }
            // The file is looked up for every busType, including "0", so it can still be set when
            // the position and org steps were skipped.
            DynamicObject bakCadreFile = BakCadreFileService.queryBakCadreFileByPerson(globalPersonId);
            bakCreateInfoDto.setBakCadreFile(bakCadreFile);
            LOG.info("BakCadreInfoPreDTO end");
        } catch (Exception exception) {
            LOG.error("getBakCadrePreInfoDTO error:",exception);
        }
        return bakCreateInfoDto;
    }

    /**
     * 数据获取
     * @param perInfo
     * @return
     */
    public static BakCadreInfoPreDTO getBakCadrePreInfoDTOApi(Map<String,Long> perInfo){
        // Unlike getBakCadrePreInfoDTO, this variant reads globalPersonId from the map, always
        // queries position and org, and adds the employee name. It has no try block, so a missing
        // map entry, a null employee record or a null name throws to the caller.
        BakCadreInfoPreDTO bakCreateInfoDto = new BakCadreInfoPreDTO();
        Long globalPersonId = Long.parseLong(perInfo.get("globalPersonId").toString());
        bakCreateInfoDto.setGlobalPersonId(globalPersonId);
        Long employeeId = Long.parseLong(perInfo.get("employeeId").toString());
        bakCreateInfoDto.setEmployeeId(employeeId);
        Long assignmentId = Long.parseLong(perInfo.get("assignmentId").toString());
        bakCreateInfoDto.setAssignmentId(assignmentId);
        LOG.info("BakCadreInfoConsumer-GetBakCadrePreInfo employeeId:{};globalPersonId:{},assignmentId:{}",employeeId,globalPersonId,assignmentId);
        DynamicObject mainEmployee = IEmpposorgrelWrapperService.getInstance().queryOnDutyPrimaryEmpPosOrgRelByEmployeeId(employeeId,null);
        if (mainEmployee != null) {
            bakCreateInfoDto.setEmpposorgrelInfo(mainEmployee);
            LOG.info("BakCadreInfoConsumer-GetBakCadrePreInfo employeeId:{};mainempposorgrel:{}",employeeId, mainEmployee.getLong("id"));
        }

        DynamicObject orgDyn = BakCadreApplicationService.getInstance().getOrgByEmployeeId(employeeId);
        bakCreateInfoDto.setOrg(orgDyn);

        EmployeeWrapperServiceImpl empService = new EmployeeWrapperServiceImpl();
        DynamicObject employeeDO = empService.queryEmployeeById(employeeId);
        String employeeName =employeeDO.get("name").toString();
        bakCreateInfoDto.setEmployeeName(employeeName);

        // The file is loaded last, after the employee name, so a failure in any earlier step means
        // no file is fetched.
        DynamicObject bakCadreFile = BakCadreFileService.queryBakCadreFileByPerson(globalPersonId);
        bakCreateInfoDto.setBakCadreFile(bakCadreFile);
        return bakCreateInfoDto;
    }

    /**
     * 查询培养对象类型id
     * @param globalPersonId
     * @return
     */
    public static List<Long> queryBakCadreTrainTargetIds(Long globalPersonId){
        // Delegates unchanged; isAppTargetOrNot compares this list with the affair's cadre
        // category id.
        return BakCadrePeroidService.queryBakCadreTrainTargetIds(globalPersonId);
    }

    /**
     * 是否属于培养对象类型
     * @param globalPersonId
     * @param affairsId
     * @return
     */
    public static boolean isAppTargetOrNot(String employeeName,Long globalPersonId,Long affairsId){
        boolean res = false;
        List<Long> trainTargetIds =queryBakCadreTrainTargetIds(globalPersonId);
        // Returns 0L when no affair matches the id, so the check can then be true only if the
        // target list itself holds 0.
        Long  cadretypeId = getAppCadreTypeByBillId(affairsId);
        LOG.info("BakCadreInfoConsumerHelper-isAppTargetOrNot-employee-name: {},trainTargetIds:{}, affairsId：{}, cadretypeId：{}", employeeName,trainTargetIds,affairsId,cadretypeId);
        // List.contains compares with Long.equals, so ids match by value and not by boxed
        // identity.
        if(trainTargetIds.contains(cadretypeId)){
            res =true;
            LOG.info("BakCadreInfoConsumerHelper-employee-name: {},isAppTargetOrNot is true", employeeName);
        }
        return res;
    }

    /**
     * 是否兼任后备任职通用
     * @param employeeName
     * @param affairsId
     * @return
     */
    public static boolean isAppParttimeCadre(String employeeName,Long affairsId){
        boolean res = false;
        // Never null here, because the lookup returns 0L for a missing affair, and 0L gives false.
        Long  aposTypeId = getAposTypeByBillId(affairsId);
        LOG.info("BakCadreInfoConsumerHelper-isAppParttimeCadre-employee-name: {},affairsId:{}, aposTypeId：{}", employeeName,affairsId,aposTypeId);
       // Only this exact type id counts; every other value, including the 0L fallback, returns
       // false.
       if(aposTypeId.equals(1020L)){
           res =true;
       }
       return res;
    }

    /**
     *  任免审批的公司与后备干部公司是否不同
     * @param bakCadreCompId
     * @param affairsId
     * @return
     */
    public static boolean isCompanyChange(String employeeName,Long bakCadreCompId,Long affairsId){
        // Starts as true, so a missing affair (company 0L) or a null bakCadreCompId reports a
        // change; only an exact id match sets it to false.
        boolean res = true;
        Long  appCompanyId = getAppCompanyBillId(affairsId);
        LOG.info("BakCadreInfoConsumerHelper-isCompanyChange-employee-name: {},appCompanyId:{}, bakCadreCompId：{}", employeeName,appCompanyId,bakCadreCompId);
        if(appCompanyId.equals(bakCadreCompId)){
            res =false;
            LOG.info("BakCadreInfoConsumerHelper-isCompanyChange-employee-name: {},isCompanyChange is false", employeeName);
        }
        return res;
    }

    /**
     * 创建待处理事项
     * @param cadreTodoParam
     */
    public static void createBakCadreToDo(Map<String, Object> cadreTodoParam){
        LOG.info("BakCadreInfoConsumerHelper create CadreTodo start");
        // The domain service takes a list, so the single parameter map is wrapped in a list sized
        // for one entry.
        List<Map<String, Object>> cadreTodoParams = new ArrayList<>(1);
        cadreTodoParams.add(cadreTodoParam);
        BakCadreTodoListDomainService.getInstance().create(cadreTodoParams);
        LOG.info("BakCadreInfoConsumerHelper create CadreTodo end");
    }

    /**
     * 待处理存在强制更新
     * @param bakCadreInfo
     */
    public static void updateBakCadre(BakCadreInfoPreDTO bakCadreInfo){
        BakCadreTodoListDomainService service = BakCadreTodoListDomainService.getInstance();
        //先判断挂起任务列表中是否已经存在，存在则修改
        boolean isHaveBacCadreTodo =service.isHaveBacCadreTodoByGlobalPersonId(bakCadreInfo.getGlobalPersonId());
        if (isHaveBacCadreTodo){
            service.updateBakCadreTodo(bakCadreInfo);
            LOG.info("BakCadreInfoConsumerHelper updateBakCadre isHaveBacCadreTodo is true");
            return;
        }
        LOG.info("BakCadreInfoConsumerHelper updateBakCadre start");
        // From here the DTO must carry both a bak cadre file and an empposorgrel record; a null in
        // either throws NullPointerException when its fields are set or read.
        DynamicObject empposorgrelInfo = bakCadreInfo.getEmpposorgrelInfo();
        DynamicObject bakCadreDO = bakCadreInfo.getBakCadreFile();
        // The file receives the DTO's org and the current assignment with its company, admin org,
        // position and job. It is then handed to the history model service as a one-element list.
        bakCadreDO.set("org", bakCadreInfo.getOrg());
        bakCadreDO.set("empposorgrel", empposorgrelInfo);
        bakCadreDO.set("company", empposorgrelInfo.getDynamicObject("company"));
        bakCadreDO.set("adminorg", empposorgrelInfo.getDynamicObject("adminorg"));
        bakCadreDO.set("position", empposorgrelInfo.getDynamicObject("position"));
        bakCadreDO.set("job", empposorgrelInfo.getDynamicObject("job"));
        BakCadreTodoListDomainService bakCadreService = new BakCadreTodoListDomainService();
        bakCadreService.invokeHisModelService(Lists.newArrayList(bakCadreDO));
        LOG.info("BakCadreInfoConsumerHelper updateBakCadre end");
    }

    /**
     * 根据任免审批id查询任免审批干部类别
     * @param affairsId
     * @return
     */
    public static Long getAppCadreTypeByBillId(Long affairsId){
        // 0L is the fallback when no affair matches, so callers get a value rather than null.
        Long  appCadrecategoryId = 0L;
        QFilter qFilter = new QFilter("id", "=", affairsId);
        DynamicObject affairsDO =  APPREMAFFAIRS_SERVICEHELPER.loadDynamicObject(qFilter);
        if(affairsDO != null){
            // Reads the id of the linked cadre category record through the dotted field path.
            appCadrecategoryId =affairsDO.getLong("ba_cadrecategory.id");
        }
        return appCadrecategoryId;
    }

    /**
     * 根据任免审批id查询任免审批任职类型
     * @param affairsId
     * @return
     */
    public static Long getAposTypeByBillId(Long affairsId){
        // Same load as the cadre category lookup; a missing affair again gives 0L.
        Long  aposTypeId = 0L;
        QFilter qFilter = new QFilter("id", "=", affairsId);
        DynamicObject affairsDO =  APPREMAFFAIRS_SERVICEHELPER.loadDynamicObject(qFilter);
        if(affairsDO != null){
            // Reads the id of the linked apos type record, which isAppParttimeCadre compares
            // against one fixed id.
            aposTypeId =affairsDO.getLong("ba_postype.id");
        }
        return aposTypeId;
    }

    public static Long getAppCompanyBillId(Long affairsId){
        // Loads the affair again by id, so isCompanyChange costs one query of its own.
        Long  appCompanyId = 0L;
        QFilter qFilter = new QFilter("id", "=", affairsId);
        DynamicObject affairsDO =  APPREMAFFAIRS_SERVICEHELPER.loadDynamicObject(qFilter);
        if(affairsDO != null){
            // Reads the id of the linked company record, which isCompanyChange compares with the
            // bak cadre company id.
            appCompanyId =affairsDO.getLong("ba_company.id");
        }
        return appCompanyId;
    }

    public static Map<String, Object> getBakCadreTodoParam(BakCadreInfoPreDTO bakCadrePreInfo){
        Map<String, Object> bakCadreTodoParam =new HashMap<>(16);
       try {
          DynamicObject org = bakCadrePreInfo.getOrg();
          DynamicObject bakCadreFile = bakCadrePreInfo.getBakCadreFile();
          DynamicObject empposorgrelInfo = bakCadrePreInfo.getEmpposorgrelInfo();
           //业务数据
           if(bakCadreFile!=null){
               bakCadreTodoParam.put("org",bakCadreFile.getDynamicObject("org"));//任职单位
               bakCadreTodoParam.put("manageorg", bakCadreFile.getDynamicObject("manageorg"));//人事管理部门
               bakCadreTodoParam.put("globalPersonId",bakCadrePreInfo.getGlobalPersonId());//人员id
               bakCadreTodoParam.put("employee",bakCadreFile.getDynamicObject("employee"));//任职人员
               bakCadreTodoParam.put("empposorgrel", bakCadreFile.getDynamicObject("empposorgrel"));//现任岗位
               bakCadreTodoParam.put("company", bakCadreFile.getDynamicObject("company"));//任职集团
               bakCadreTodoParam.put("adminorg", bakCadreFile.getDynamicObject("adminorg"));//任职部门
               bakCadreTodoParam.put("position", bakCadreFile.getDynamicObject("position"));//任职岗位
               bakCadreTodoParam.put("job", bakCadreFile.getDynamicObject("job"));//任职岗位序列
               bakCadreTodoParam.put("aftercompany", bakCadreFile.getDynamicObject("company"));//调整后公司
               bakCadreTodoParam.put("afteradminorg", bakCadreFile.getDynamicObject("adminorg"));//调整后部门
               bakCadreTodoParam.put("afterposition", bakCadreFile.getDynamicObject("position"));//调整后岗位
               bakCadreTodoParam.put("afterjob", bakCadreFile.getDynamicObject("job"));//调整后岗位板块
               bakCadreTodoParam.put("afterorg",  bakCadreFile.getDynamicObject("org"));//调整后下达组织
               bakCadreTodoParam.put("removebakapply",  bakCadreFile.getString("removebakapply"));//免职后备申请
               bakCadreTodoParam.put("removebakappid",  bakCadreFile.getLong("removebakappid"));//免职后备任职审批单
           }
           //消息体数据
           bakCadreTodoParam.put("operatestatus", "1");//操作状态
           bakCadreTodoParam.put("eventsource",bakCadrePreInfo.getEventsource());
           bakCadreTodoParam.put("appointinfo",bakCadrePreInfo.getAppointinfo());
           bakCadreTodoParam.put("quittype",bakCadrePreInfo.getQuittype());
           // A current assignment overwrites the four after-fields and adds afterempposorgrel. For
           // example, file company A and assignment company B give company A but aftercompany B.
           if(empposorgrelInfo !=null){
               bakCadreTodoParam.put("aftercompany", empposorgrelInfo.getDynamicObject("company"));
               bakCadreTodoParam.put("afteradminorg", empposorgrelInfo.getDynamicObject("adminorg"));
               bakCadreTodoParam.put("afterposition", empposorgrelInfo.getDynamicObject("position"));
               bakCadreTodoParam.put("afterjob", empposorgrelInfo.getDynamicObject("job"));
               bakCadreTodoParam.put("afterempposorgrel", empposorgrelInfo);//现任岗位
               LOG.info("BakCadreInfoConsumerHelper empposorgrelInfo is not null ");
               // The DTO org takes precedence over the file org. If neither exists, afterorg stays
               // unset even though an assignment is present.
               if (org != null) {
                   LOG.info("BakCadreInfoConsumerHelper org is not noll and orgId is :{}",org.getLong("id"));
                   bakCadreTodoParam.put("afterorg", org);
               } else if(org==null && bakCadreFile!=null){
                   LOG.info("BakCadreInfoConsumerHelper org is null and bakCadreFile is not null");
                   bakCadreTodoParam.put("afterorg",  bakCadreFile.getDynamicObject("org"));
               }


           }
       }catch (Exception exception){
           LOG.error("getBakCadreTodoParam error:",exception);
       }
        return bakCadreTodoParam;
    }

}
