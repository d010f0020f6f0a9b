/*
 * Creates cadre-file to-dos on demand for a batch of employees and reports, for each employee,
 * whether a to-do was queued. creatHandCreateCadreTodo collects the employee ids from the request
 * objects. checkHandCreateCadreTodoParam bulk-loads empcadre records, employee rows and effective
 * cadre files, and turns them into one result DTO per id. getCadreTodoParamAppRemEffect then
 * builds the field map for each employee who has an effective empcadre record but no effective
 * file. Pending to-dos for the chosen persons are invalidated before the new ones are created in
 * one batch through the shared domain service.
 */
package kd.sihc.soebs.business.message.apiconsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrefile.CadreTodoListDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreTodoListDomainServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.impl.EmpCadreWrapperServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.impl.EmployeeWrapperServiceImpl;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.request.HandCreateCadreTodoDTO;
import kd.sihc.soebs.common.constants.dto.request.NewCreateFileTodoBO;

public class CadreInfoHandCreateCadreTodo {
    private static final Log LOG = LogFactory.getLog(CadreInfoHandCreateCadreTodo.class);
    /**
     * Domain service obtained once from the factory and shared by every call; it performs both the
     * invalidation and the batch creation.
     */
    private final static CadreTodoListDomainService CADRE_TODO_SERVICE = ServiceFactory.getService(CadreTodoListDomainServiceImpl.class);

    public static final HRBaseServiceHelper employeeServiceHelper = new HRBaseServiceHelper("hrpi_employee");

    /**
     * Runs three bulk queries up front, then matches each id against the loaded arrays instead of
     * querying per employee. The result list therefore keeps the order and size of employeeIds,
     * duplicates included.
     */
    public static List<HandCreateCadreTodoDTO> checkHandCreateCadreTodoParam( List<Long> employeeIds ){
        List<HandCreateCadreTodoDTO> checkCreateCadreTodoDTOs = new ArrayList<>( employeeIds.size() );
        //三类人员查询服务
        EmpCadreWrapperServiceImpl empCadreService = new EmpCadreWrapperServiceImpl();
        //三类人员信息
        DynamicObject[] cadreEmpcadreDOs = empCadreService.queryEmpCadreByEmployeeIds( employeeIds );
        //1.查询员工信息中是否有效三类人员
        Map<Long, Boolean> empcadreInfos = CadreInfoConsumerHelper.isCadreOrNotByEmployeeIds( employeeIds , cadreEmpcadreDOs );
        //2.查询对应PID信息
        DynamicObject[] employeeInfos = getPidByEmployeeIds(employeeIds);
        //3.根据员工IDS获取档案信息
        DynamicObject[] cadreFileDOs = CadreInfoConsumerHelper.getCadreByEmployeeIdsEffect(employeeIds);
        for(Long employeeId : employeeIds){
            HandCreateCadreTodoDTO handCreateCadreTodoCheckInfo = new HandCreateCadreTodoDTO();
            handCreateCadreTodoCheckInfo.setEmployeeId(employeeId );
            // Falls back to 0 when no loaded employee row carries this id.
            handCreateCadreTodoCheckInfo.setGlobalPersonId(getGlobalPersonId( employeeId , employeeInfos) );
            handCreateCadreTodoCheckInfo.setHaveCadreEffect(isHaveEffectFiles( employeeId , cadreFileDOs) );
            // The Boolean is unboxed by the if below, so the helper's map needs a value for every
            // id passed in.
            Boolean isHaveEmpcadre = empcadreInfos.get( employeeId );
            handCreateCadreTodoCheckInfo.setHaveEmpcadreEffect( isHaveEmpcadre );
            // Only employees flagged as having an effective empcadre get the record attached. Only
            // they are later passed to getCadreTodoParamAppRemEffect, which reads that record
            // without a null check.
            if ( isHaveEmpcadre ){
                handCreateCadreTodoCheckInfo.setEmpcadreEffectDO( getEmpcadreEffec( employeeId , cadreEmpcadreDOs) );
            }
            checkCreateCadreTodoDTOs.add( handCreateCadreTodoCheckInfo );
        }
        return checkCreateCadreTodoDTOs;
    }

    /**
     * 为符合条件的员工手动创建干部档案待办
     * @param createFileTodoBOs
     * @return
     */
    public static List<HandCreateCadreTodoDTO> creatHandCreateCadreTodo( List<NewCreateFileTodoBO> createFileTodoBOs ){
        // Request objects without an employee id are dropped here, so they get no result DTO at
        // all.
        List<Long> employeeIds = getEmployeeIds( createFileTodoBOs );
        LOG.info( "CadreInfoConsumerHelper-CadreInfoHandCreateCadreTodo start employeeIds is:{}",employeeIds );

        List<HandCreateCadreTodoDTO> handCreateCadreTodoDTOs = checkHandCreateCadreTodoParam( employeeIds );

        List<Map<String, Object>> cadreTodoParams = new ArrayList<>( createFileTodoBOs.size() );
        List<Long> globalPersonIds = new ArrayList<>( 1 );
        // Any exception is logged, every success flag is reset to false, and the DTO list is still
        // returned. Success flags are set when a param is queued, before create runs.
        try{
            //给符合条件的员工创建待办
            for( HandCreateCadreTodoDTO handCreateCadreTodo : handCreateCadreTodoDTOs ){
                //判断原因 无档案并且有三类人员
                if( !handCreateCadreTodo.isHaveCadreEffect() && handCreateCadreTodo.isHaveEmpcadreEffect() ){
                    //查找对应的调配人员
                    NewCreateFileTodoBO employeeCreateFileTodo = getEmployeeCreateFileTodo(handCreateCadreTodo.getEmployeeId(), createFileTodoBOs);
                    // The lookup always finds a match because every id came from
                    // createFileTodoBOs. With duplicate requests for one employee, the last one
                    // supplies the organization and appointment data.
                    Map<String, Object> cadreTodoParam = getCadreTodoParamAppRemEffect( handCreateCadreTodo , employeeCreateFileTodo );
                    cadreTodoParams.add( cadreTodoParam );
                    globalPersonIds.add( handCreateCadreTodo.getGlobalPersonId() );
                    handCreateCadreTodo.setCreateCadreTodoSuccess( Boolean.TRUE );
                }else {
                    handCreateCadreTodo.setCreateCadreTodoSuccess( Boolean.FALSE );
                }
            }
            // Invalidation runs before creation so the persons' older pending to-dos are gone when
            // the new ones are written. When no employee qualifies, both calls receive empty
            // lists.
            CADRE_TODO_SERVICE.invalidTodo( globalPersonIds );
            LOG.info( "creatHandCreateCadreTodo-invalidTodo globalPersonIds is:{}",globalPersonIds );
            CADRE_TODO_SERVICE.create( cadreTodoParams );
            LOG.info( "CadreInfoConsumerHelper-CadreInfoHandCreateCadreTodo end" );
        }catch( Exception exp ){
            LOG.error( "CadreInfoConsumerHelper-CadreInfoHandCreateCadreTodo ### Exception" ,exp );
            for( HandCreateCadreTodoDTO handCreateCadreTodo : handCreateCadreTodoDTOs ){
                handCreateCadreTodo.setCreateCadreTodoSuccess( Boolean.FALSE );
            }
        }
        return handCreateCadreTodoDTOs;
    }

    /**
     * 有任免关系且是三类人员（生效中）则组装待办参数
     * @param handCreateCadreTodo
     * @param createFileTodoBO
     * @return
     */
    public static Map<String, Object> getCadreTodoParamAppRemEffect( HandCreateCadreTodoDTO handCreateCadreTodo , NewCreateFileTodoBO createFileTodoBO ){
        // Mixes two sources. Adminorg, company, position and job come from the request's
        // appointment relation. Category, relation ids and the whole empcadre record come from the
        // effective empcadre record.
        LOG.info( "creatHandCreateCadreTodo-getCadreTodoParamAppRemEffect Start" );
        Map<String, Object> cadreParam = new HashMap<>( 16 );

        // Adminorg and company are dereferenced without checks, so the request's relation must
        // carry both. Position and job below are optional, and their keys are simply left out when
        // absent.
        Long adminorgId = createFileTodoBO.getAppRemRelDO().getDynamicObject( "adminorg" ).getLong( "id" );
        cadreParam.put( "adminorg" , adminorgId );

        cadreParam.put( "cadrecategory" , handCreateCadreTodo.getEmpcadreEffectDO().getDynamicObject( "cadretype" ).getLong( "id" ) );
        //待办来源
        cadreParam.put( "eventsource" , "10" );

        //待办类型
        cadreParam.put( "todotype" , "1" );
        // Org and manageorg are stored as the request's objects, not as ids like the other
        // reference fields.
        cadreParam.put( "org" , createFileTodoBO.getOrgDO() );

        cadreParam.put( "manageorg" , createFileTodoBO.getManageOrgDO() );

        //员工、公司、岗位、职务
        cadreParam.put( "employee" , handCreateCadreTodo.getEmployeeId() );
        Long companyId = createFileTodoBO.getAppRemRelDO().getDynamicObject( "company" ).getLong( "id" );
        cadreParam.put( "company" , companyId );
        if ( createFileTodoBO.getAppRemRelDO().getDynamicObject( "position" ) != null ){
            Long positionId = createFileTodoBO.getAppRemRelDO().getDynamicObject( "position" ).getLong( "id" );
            cadreParam.put( "position" , positionId );
        }
        if ( createFileTodoBO.getAppRemRelDO().getDynamicObject( "job" ) != null ){
            Long jobId = createFileTodoBO.getAppRemRelDO().getDynamicObject( "job" ).getLong( "id" );
            cadreParam.put( "job" , jobId );
        }

        //人员PID
        cadreParam.put( "globalPersonId" , handCreateCadreTodo.getGlobalPersonId() );

        //获取任免关系和职位任命关系
        Long appRemoverelId = handCreateCadreTodo.getEmpcadreEffectDO().getLong("appremoverel.id");
        // Separate lookup by the relation id held on the empcadre record; it is used only to read
        // the assignment id.
        DynamicObject appRemRelDO = CadreInfoConsumerHelper.getAppRemRelById( appRemoverelId );
        Long empposorgrelId = handCreateCadreTodo.getEmpcadreEffectDO().getLong("empposorgrel.id");

        //任职经历id，取自任免关系
        Long assignmentId = appRemRelDO.getLong("assignment.id");
        LOG.info( "creatHandCreateCadreTodo-getCadreTodoParamAppRemEffect assignmentId:{}",assignmentId );
        cadreParam.put( "assignment" , assignmentId );

        //任命关系ID,任免关系ID ,三类人员信息
        cadreParam.put( "empposorgrel" , empposorgrelId );
        cadreParam.put( "appremoverel" , appRemoverelId );
        cadreParam.put( "empcadre" , handCreateCadreTodo.getEmpcadreEffectDO());

        //劳动关系类型、劳动关系状态
        EmployeeWrapperServiceImpl empService = new EmployeeWrapperServiceImpl();
        // Reads only the labor relation type and status of the employee's entry relation; the type
        // is stored under emprelationtype.
        DynamicObject laborrelstatusDyn = empService.queryEmpentrelByEmployeeId( handCreateCadreTodo.getEmployeeId() , "laborreltype,laborrelstatus" );
        Long laborreltypeId = laborrelstatusDyn.getLong( "laborreltype.id" );
        cadreParam.put( "emprelationtype" , laborreltypeId );
        Long laborrelstatusId = laborrelstatusDyn.getLong( "laborrelstatus.id" );
        cadreParam.put( "laborrelstatus" , laborrelstatusId );

        LOG.info( "creatHandCreateCadreTodo-getCadreTodoParamAppRemEffect end" );

        return cadreParam;
    }

    private static List<Long> getEmployeeIds(List<NewCreateFileTodoBO> createFileTodoBOs) {
        List<Long> employeeIds = new ArrayList<>(createFileTodoBOs.size());
        for( NewCreateFileTodoBO createFileTodo : createFileTodoBOs ){
            if ( createFileTodo.getEmployeeId() != null ){
                employeeIds.add( createFileTodo.getEmployeeId() );
            }
        }
        return employeeIds;
    }

    private static NewCreateFileTodoBO getEmployeeCreateFileTodo(Long employeeId, List<NewCreateFileTodoBO> createFileTodoBOs) {
        // Starts from an empty request object, so a missing match yields blank fields rather than
        // null. The loop does not stop early, so the last matching request wins.
        NewCreateFileTodoBO createFileTodoRet = new NewCreateFileTodoBO();
        for( NewCreateFileTodoBO createFileTodo : createFileTodoBOs ){
            if ( employeeId.equals( createFileTodo.getEmployeeId() )){
                createFileTodoRet = createFileTodo;
            }
        }
        return createFileTodoRet;
    }

    private static Boolean isHaveEffectFiles(Long employeeId, DynamicObject[] cadreFileDOs) {
        // Scans the whole array and returns true if any effective file belongs to the employee.
        Boolean res = Boolean.FALSE;
        for( DynamicObject cadreFileDO : cadreFileDOs ){
            if ( employeeId.equals( cadreFileDO.getLong( "employee.id" ) ) ){
                res = Boolean.TRUE;
            }
        }
        return res;
    }

    private static DynamicObject getEmpcadreEffec(Long employeeId, DynamicObject[] cadreEmpcadreDOs) {
        // Returns null when no record matches; otherwise it returns the last matching record.
        DynamicObject empcadreEffec = null;
        for( DynamicObject empcadreEffecDO : cadreEmpcadreDOs){
            if ( employeeId.equals( empcadreEffecDO.getLong( "employee.id" ) ) ){
                empcadreEffec = empcadreEffecDO;
            }
        }
        return empcadreEffec;
    }

    private static Long getGlobalPersonId(Long employeeId, DynamicObject[] employeeInfos) {
        // 0 marks an employee with no loaded row, and callers still pass that 0 on as the person
        // id.
        Long personIndexId = 0L;
        for(DynamicObject employee : employeeInfos){
            if ( employeeId.equals( employee.getLong( "id" ) ) ){
                personIndexId = employee.getLong( "globalperson.id" );
            }
        }
        return personIndexId;
    }

    /**
     * 根据员工id获取对应人员PID
     * @param employeeIds 员工ID
     * @return 员工信息（含人员PID）
     */
    public static DynamicObject[] getPidByEmployeeIds( List<Long> employeeIds ){
        // Supplies the employee rows whose id and globalperson.id are matched by
        // getGlobalPersonId.
        EmployeeWrapperServiceImpl empService = new EmployeeWrapperServiceImpl();
        return empService.queryEmployeesByIds( employeeIds , null );
    }
}
