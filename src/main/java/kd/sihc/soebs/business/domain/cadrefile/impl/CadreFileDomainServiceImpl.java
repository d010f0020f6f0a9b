/*
 * Keeps cadre files in the soebs_cadrefile entity as versioned data: it creates, modifies,
 * re-employs, transfers and quits files, maintains sort numbers and derived personal fields, and
 * answers status and permission queries. Most writes build a clone of a file with a fresh id and
 * iscurrentversion "0", then pass it to invokeHisModelService, which asks the history model
 * service to create the data versions. Certificate counts are checked, consumed or released by
 * global person id through CERT_SERVICE around these writes. Each write runs in a TX.required
 * block that marks rollback on any exception and rethrows it, so the caller sees the original
 * failure.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.external.SihcHRCSDataPermissionService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapBO;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.cadre.CadreFileAuthStatusDto;
import kd.sihc.soebs.common.constants.dto.request.CadreInfoPreDTO;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

import org.apache.commons.lang3.tuple.Pair;

public class CadreFileDomainServiceImpl implements CadreFileDomainService {

    /**
     * Repository bound to soebs_cadrefile; its entity name is also what is passed as the entity
     * number to the certificate service and the history model service.
     */
    private static final HRBaseServiceHelper REPOSITORY = HRBaseServiceHelper.create("soebs_cadrefile");

    private static final Log LOG = LogFactory.getLog(CadreFileDomainServiceImpl.class);

    /**
     * Resolved once when the class loads and shared by all instances; used to verify, consume and
     * release certificate counts for global person ids.
     */
    private static final ISIHCCertApplicationService CERT_SERVICE = ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);

    /**
     * Updates approval forms from changed cadre files, both after plain modification and after
     * re-employment.
     */
    private static final AppEdiFormDomainService APP_EDI_FORM_DOMAIN_SERVICE = ServiceFactory.getService(AppEdiFormDomainService.class);

    /**
     * Collects the nonzero global person ids, checks certificate capacity for all of them at once,
     * then splits the params by whether that person already has a current file. Existing persons
     * go through modifyCadreFileReEmployment; the others get brand-new files built from the map.
     * Params whose global person id resolves to null or 0 are dropped. The returned list holds
     * only the rows created for new persons, not the versions made for re-employed ones.
     */
    @Override
    public List<DynamicObject> createCadreFile(List<Map<String, Object>> paramList){
        // 校验证书
        List<Long> pIdList = paramList.stream()
                .map(this::getGlobalPersonIdFromParam)
                .filter(globalPersonIdObj -> Objects.nonNull(globalPersonIdObj) && globalPersonIdObj != 0L)
                .map(pidObj -> Long.parseLong(String.valueOf(pidObj)))
                .collect(Collectors.toList());
        // Checked before any write, so a capacity failure stops the whole batch with the service's
        // message; a null result is treated as passing.
        CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertCount("358CTM781OMD", REPOSITORY.getEntityName(), pIdList);
        LOG.info("CadreFileDomainServiceImpl.verifyCertCount param:{}, result:{}", pIdList, certResDTO);
        if (certResDTO != null && !certResDTO.getSuccess()) {
            throw new KDBizException(certResDTO.getMessage());
        }
        /*
         使用 globalperson 作为映射
        */
        DynamicObject[] alreadyExistFileDOArr = REPOSITORY.queryOriginalArray("id,employee.globalperson.id",
                new QFilter[]{new QFilter("employee.globalperson.id", "in", pIdList),
                new QFilter("iscurrentversion", "=", "1")});
        // Capacity is only a hint; the list gets rows only from the new-person group.
        List<DynamicObject> createCadreFileDOList = Lists.newArrayListWithCapacity(paramList.size());
        // groupingBy with a Boolean key gives at most two groups. Example: params for A (has a
        // current file) and B (none) give {true: [A], false: [B]}, and each group is handled in
        // its own TX.required block.
        paramList.stream()
                .filter(map -> getGlobalPersonIdFromParam(map) != null &&
                        getGlobalPersonIdFromParam(map) != 0L)
                .collect(Collectors.groupingBy(map -> Arrays.stream(alreadyExistFileDOArr).anyMatch(dy -> Objects.equals(getGlobalPersonIdFromParam(map), dy.getLong("employee.globalperson.id")))))
                .forEach((alreadyExist, param) -> {
           // Persons with a current file get a new version through the re-employment path,
           // followed by certificate consumption.
           if (alreadyExist) {
               try (TXHandle txHandle = TX.required()) {
                   try {
                       // The version is created before the certificates are consumed, so a
                       // certificate failure in the next call rolls back the new version made in
                       // this same block.
                       this.modifyCadreFileReEmployment(param);
                       this.occupancyCertCount(param);
                   } catch (Exception exception) {
                       // Marks the transaction for rollback and rethrows the exception unchanged,
                       // so the caller still receives the failure.
                       txHandle.markRollback();
                       throw exception;
                   }
               }
           } else {
               // One batch of ids for the whole group; ids[i] belongs to param i and is skipped
               // when that param supplies its own id.
               long[] ids = ORM.create().genLongIds(REPOSITORY.getEntityName(), param.size());
               long currUserId = RequestContext.get().getCurrUserId();
               Date now = new Date();
               List<DynamicObject> dynamicObjects = new ArrayList<>(param.size());
               for (int i = 0; i < param.size(); i++) {
                   DynamicObject dynamicObject = REPOSITORY.generateEmptyDynamicObject();
                   dynamicObjects.add(dynamicObject);
                   // Copies every non-null map entry whose key is a property of the entity; other
                   // keys are ignored by setValue.
                   param.get(i).forEach((key, value) -> updateFromMap(dynamicObject, key, value));
                   Object employee = param.get(i).get("employee");
                   // Name and number come from the employee's name and empnumber and are set after
                   // the map copy, so they override any name or number in the map.
                   if (employee instanceof DynamicObject) {
                       dynamicObject.set("name", ((DynamicObject) employee).get("name"));
                       dynamicObject.set("number", ((DynamicObject) employee).get("empnumber"));
                   }
                   // Defaults apply only where the map has no value for the key: businessstatus
                   // "1", cadrestatus "1" and validdate now.
                   this.setDefaultValue(dynamicObject, param.get(i), "businessstatus", "1");
                   this.setDefaultValue(dynamicObject, param.get(i), "cadrestatus", "1");
                   this.setDefaultValue(dynamicObject, param.get(i), "validdate", now);
                   // A first version always starts at 1900-01-01, unlike the modification paths,
                   // which start the new version at the current time.
                   dynamicObject.set("bsed", HRDateTimeUtils.localDate2Date(LocalDate.of(1900, 1, 1)));
                   dynamicObject.set("creator", currUserId);
                   dynamicObject.set("createtime", now);
                   dynamicObject.set("modifier", currUserId);
                   dynamicObject.set("modifytime", now);
                   // A caller-supplied id takes precedence over the pre-generated one.
                   if (param.get(i).get("id") == null) {
                       dynamicObject.set("id", ids[i]);
                   } else {
                       dynamicObject.set("id", param.get(i).get("id"));
                   }
                   dynamicObject.set("initdatasource", "0");
                   // New rows are sent as current version "1" directly, with no clone, because no
                   // earlier version exists to replace.
                   dynamicObject.set("iscurrentversion", "1");
               }
               try (TXHandle txHandle = TX.required()) {
                   try {
                       // The rows returned by the history service are what this method returns to
                       // its caller.
                       List<DynamicObject> dynamicObjectList = this.invokeHisModelService(dynamicObjects);
                       createCadreFileDOList.addAll(dynamicObjectList);

                       // Certificates are consumed only when the history service created rows; an
                       // empty list means nothing was saved.
                       if (!CollectionUtils.isEmpty(dynamicObjectList)) {
                           this.occupancyCertCount(param);
                       }
                   } catch (Exception exception) {
                       txHandle.markRollback();
                       throw exception;
                   }
               }
           }
        });
        return createCadreFileDOList;
    }

    /**
     * Consumes one certificate slot per nonzero global person id in the group. A failed result
     * throws KDBizException, which rolls back the caller's TX.required block along with the
     * version created just before.
     */
    private void occupancyCertCount(List<Map<String, Object>> param) {
       List<Long> globalPersonIdList = param.stream().map(this::getGlobalPersonIdFromParam)
               .filter(pidObj -> Objects.nonNull(pidObj) && pidObj != 0L)
               .map(pidObj -> Long.parseLong(String.valueOf(pidObj)))
               .collect(Collectors.toList());
       CertResDTO<String> certResDTO = CERT_SERVICE.updateUsedCertCount("358CTM781OMD", REPOSITORY.getEntityName(), globalPersonIdList);
       LOG.info("CadreFileDomainServiceImpl.occupancyCertCount param:{}, result:{}", globalPersonIdList, certResDTO);
        if (certResDTO != null && !certResDTO.getSuccess()) {
            throw new KDBizException(certResDTO.getMessage());
        }
    }

    /**
     * 根据map对象来将值一一映射到dynamicObject中去
     */
    private void updateFromMap(DynamicObject dynamicObject, String key, Object value) {
        // Null values are skipped, so a null in the map never clears a field; fields that must be
        // cleared, such as position and job, are cleared explicitly by the callers.
        if (Objects.isNull(value)) {
            return;
        }
        setValue(dynamicObject, key, value);
    }

    /**
     * Writes the default only when the map value is missing or null, and only if the entity has
     * that property.
     */
    private void setDefaultValue(DynamicObject dynamicObject, Map<String, Object> param,
                                 String key, Object defVal) {
        if (param.get(key) ==null) {
            setValue(dynamicObject, key, defVal);
        }
    }

    /**
     * Loads the current versions for the global person ids in the params and merges the first
     * matching param into each. Position and job are cleared when the param lacks them, and
     * businessstatus "1" clears invaliddate. Each file is cloned with a new id and
     * iscurrentversion "0", versioned, and then the snapshot latest version, the file sort order
     * and the approval forms are updated in one transaction.
     */
    @Override
    public void modifyCadreFile(List<Map<String, Object>> paramList) {
        DynamicObject[] alreadyExistFileDOArr = REPOSITORY.loadDynamicObjectArray(new QFilter[]{
                        new QFilter("employee.globalperson.id", "in",
                                paramList.stream().map(this::getGlobalPersonIdFromParam).collect(Collectors.toList())),
                        new QFilter("iscurrentversion", "=", "1")});
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        List<DynamicObject> dynamicObjects = new ArrayList<>(alreadyExistFileDOArr.length);
        for (DynamicObject dynamicObject : alreadyExistFileDOArr) {
            // Only the first param for a person is used; later params for the same global person
            // id are ignored. A loaded file with no matching param is left out of the batch.
            Optional<Map<String, Object>> paramOp = paramList.stream().filter(map -> dynamicObject.getLong("employee.globalperson.id") == getGlobalPersonIdFromParam(map)).findFirst();
            if (paramOp.isPresent()) {
                Map<String, Object> param = paramOp.get();
                param.forEach((key, value) -> updateFromMap(dynamicObject, key, value));
                if (param.get("position") == null) {
                    //如果岗位字段传值为null，则清空岗位字段值
                    dynamicObject.set("position", null);
                }
                if (param.get("job") ==null) {
                    //如果职务字段传值为null，则清空职务字段值
                    dynamicObject.set("job", null);
                }
                // String.valueOf turns a missing status into "null", so only a value whose string
                // form is "1", such as "1" or Integer 1, clears invaliddate.
                Object cadreFileStatus = param.get("businessstatus");
                // 业务状态为1时，清空失效日期
                if (HRStringUtils.isNotEmpty(String.valueOf(cadreFileStatus)) &&
                        HRStringUtils.equals(String.valueOf(cadreFileStatus), "1")) {
                    dynamicObject.set("invaliddate", null);
                }
                dynamicObject.set("bsed", now);
                dynamicObject.set("modifier", currUserId);
                dynamicObject.set("modifytime", now);
                // The loaded object itself is changed here before cloning, so the clone carries
                // every merged value plus the new version flag.
                dynamicObject.set("iscurrentversion", "0");

                // The clone gets a fresh id, so the history service receives a new row rather than
                // the loaded current version.
                dynamicObjects.add(getCloneDataForHisModel(dynamicObject));
            }
        }
        // Versioning, snapshot update, sorting and the approval-form update all share this block,
        // so a failure in any of them rolls back all of them.
        try (TXHandle txHandle = TX.required("modifyCadreFile")) {
            try {
                List<DynamicObject> dynamicObjectList = this.invokeHisModelService(dynamicObjects);
                ServiceFactory.getService(CadreFileApplicationService.class)
                        .updateCadreFileSnapLatestVerByNewFiles(dynamicObjectList);
                ServiceFactory.getService(CadreFileApplicationService.class)
                        .sortCadreFile(dynamicObjectList);
                // Receives the clones built above, not the rows returned by the history service.
                APP_EDI_FORM_DOMAIN_SERVICE.updateAppEdiFormByCadre(dynamicObjects);
            } catch (Exception exception) {
                txHandle.markRollback();
                LOG.error("CadreFile_modifyCadreFile error: ", exception);
                throw exception;
            }
        }
    }

    @Override
    public void modifyCadreFileReEmployment(List<Map<String, Object>> paramList) {
        DynamicObject[] alreadyExistFileDOArr = REPOSITORY.loadDynamicObjectArray(new QFilter[]{
                new QFilter("employee.globalperson.id", "in",
                        paramList.stream().map(this::getGlobalPersonIdFromParam).collect(Collectors.toList())),
                new QFilter("iscurrentversion", "=", "1")});
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        List<DynamicObject> dynamicObjects = new ArrayList<>(alreadyExistFileDOArr.length);
        for (DynamicObject dynamicObject : alreadyExistFileDOArr) {
            Optional<Map<String, Object>> paramOp = paramList.stream().filter(map -> dynamicObject.getLong("employee.globalperson.id") == getGlobalPersonIdFromParam(map)).findFirst();
            if (paramOp.isPresent()) {
                // Read before the map is merged, so it reflects the stored status and not the
                // incoming one.
                String businessStatus = dynamicObject.getString("businessstatus");
                Map<String, Object> param = paramOp.get();
                param.forEach((key, value) -> updateFromMap(dynamicObject, key, value));
                if (param.get("position") == null) {
                    //如果岗位字段传值为null，则清空岗位字段值
                    dynamicObject.set("position", null);
                }
                if (param.get("job") ==null) {
                    //如果职务字段传值为null，则清空职务字段值
                    dynamicObject.set("job", null);
                }
                // Only applies when the param has no validdate, keeping any date the caller
                // passed.
                this.setDefaultValue(dynamicObject, param, "validdate", now);
                Object cadreFileStatus = param.get("businessstatus");
                // 业务状态为1时，清空失效日期
                if (HRStringUtils.isNotEmpty(String.valueOf(cadreFileStatus)) &&
                        HRStringUtils.equals(String.valueOf(cadreFileStatus), "1")) {
                    dynamicObject.set("invaliddate", null);
                }
                Object employee = param.get("employee");
                // Example: a file stored with businessstatus "-1" (as doQuitCadreFile sets it) and
                // a param carrying an employee gets bsed set to the entry date from
                // hrpi_empentrel; with no entry record, or any other status, bsed is now.
                if (employee != null
                    && HRStringUtils.equals("-1", businessStatus)) {
                    Date startDate = this.getEmployeeStartDate(employee);
                    LOG.info("modifyCadreFileReEmployment startDate:{}", startDate);
                    if (startDate != null) {
                        dynamicObject.set("bsed", startDate);
                    } else {
                        dynamicObject.set("bsed", now);
                    }
                } else {
                    dynamicObject.set("bsed", now);
                }
                dynamicObject.set("modifier", currUserId);
                dynamicObject.set("modifytime", now);
                dynamicObject.set("iscurrentversion", "0");

                dynamicObjects.add(getCloneDataForHisModel(dynamicObject));
            }
        }
        // The same sequence as modifyCadreFile minus the approval-form update, which is done after
        // this block closes.
        try (TXHandle txHandle = TX.required("modifyCadreFile")) {
            try {
                List<DynamicObject> dynamicObjectList = this.invokeHisModelService(dynamicObjects);
                ServiceFactory.getService(CadreFileApplicationService.class)
                        .updateCadreFileSnapLatestVerByNewFiles(dynamicObjectList);
                ServiceFactory.getService(CadreFileApplicationService.class)
                        .sortCadreFile(dynamicObjectList);
            } catch (Exception exception) {
                txHandle.markRollback();
                LOG.error("CadreFile_modifyCadreFile error: ", exception);
                throw exception;
            }
        }
        try {
            // 根据干部档案更新审批表
            APP_EDI_FORM_DOMAIN_SERVICE.updateAppEdiFormByCadre(dynamicObjects);
        } catch (Exception exception) {
            // 此处异常不影响已保存的档案数据，只打印日志
            LOG.error("CadreFile.modifyCadreFileReEmployment.updateAppEdiFormByCadre error: ", exception);
        }
    }

    /**
     * Expects a DynamicObject employee. A value of another type fails the cast, and that
     * exception, any query error or a missing entry record all produce null, so the caller falls
     * back to the current time.
     */
    private Date getEmployeeStartDate(Object employee) {
        try {
            DynamicObject employeeDy = ((DynamicObject) employee);
            if (employeeDy == null) {
                return null;
            }
            // 根据人员查询入职日期
            DynamicObject empEntrelDO = HRBaseServiceHelper.create("hrpi_empentrel")
                    .queryOriginalOne("entrydate",
                            new QFilter("employee", "=", employeeDy.getLong("id")));
            if (empEntrelDO == null) {
                return null;
            }
            return  empEntrelDO.getDate("entrydate");
        } catch (Exception exception) {
            LOG.error("getEmployeeStartDate error: ", exception);
            return null;
        }
    }

    /**
     * Resolution order: an explicit globalPersonId parsed from its string form, then the employee
     * object's globalperson.id, then an employee given as a Long, which is returned as is. An
     * empty map or any other employee type yields 0. Example: {"globalPersonId": "7"} gives 7 and
     * {"employee": 42L} gives 42; a globalPersonId that is not numeric throws
     * NumberFormatException.
     */
    private Long getGlobalPersonIdFromParam(Map<String, Object> param) {
        if (CollectionUtils.isEmpty(param)) {
            return 0L;
        }
        Object globalPersonObj = param.get("globalPersonId");
        if (Objects.nonNull(globalPersonObj)) {
            return Long.parseLong(String.valueOf(globalPersonObj));
        }
        Object employeeObj = param.get("employee");
        if (Objects.isNull(employeeObj)) {
            return 0L;
        } else if (employeeObj instanceof DynamicObject){
            return ((DynamicObject) employeeObj).getLong("globalperson.id");
        } else if (employeeObj instanceof Long) {
            return (Long) employeeObj;
        }
        return 0L;
    }

    @Override
    public void transmitCadreFile(DynamicObject[] cadreFileDOArr, Map<Long,Long> targetManageOrg) {
        if(cadreFileDOArr==null || cadreFileDOArr.length == 0) {
            return;
        }

        List<Long> pidList = Arrays.stream(cadreFileDOArr)
                .map(dy -> dy.getLong("employee.globalperson.id"))
                .collect(Collectors.toList());

        CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertByPid("358CTM781OMD", REPOSITORY.getEntityName(),
                pidList, ResManager.loadKDString("转交档案","CadreFileDomainServiceImpl_0", "sihc-soebs-business",
                        new Object[0]));
        LOG.info("CadreFileDomainServiceImpl transmitCadreFile verifyCert param:{} ,result:{}", pidList, certResDTO);
        if (certResDTO != null && !certResDTO.getSuccess()) {
            throw new KDBizException(certResDTO.getMessage());
        }
        LOG.info("CadreFile_transmit param targetManageOrg:{}", targetManageOrg);
        try (TXHandle txHandle = TX.required("transmitCadreFile")) {
            try {
                // 按目标管理组织生成档案快照
                ServiceFactory.getService(CadreFileApplicationService.class).createCadreFileSnap(Arrays.asList(cadreFileDOArr),
                        Arrays.stream(cadreFileDOArr).collect(Collectors.toMap(dy -> dy.getLong("id"),
                                dy -> {
                                    CadreFileSnapBO cadreFileSnapBO = new CadreFileSnapBO();
                                    cadreFileSnapBO.setCreateSource("1");
                                    // The target org is looked up by global person id. A person
                                    // missing from targetManageOrg yields the string "null", so
                                    // Long.parseLong throws and the whole transfer rolls back.
                                    cadreFileSnapBO.setNewManagerOrgId(Long.parseLong(String.valueOf(targetManageOrg.get(
                                            dy.getLong("employee.globalperson.id")))));
                                    return cadreFileSnapBO;
                                },
                                (v1,v2) -> v1)));
                // Maps each global person id to its target org; unlike the snapshot step above, a
                // missing target is stored as null here instead of failing.
                Map<Long,Long> global2ManageOrg = new HashMap<>(cadreFileDOArr.length);
                for (DynamicObject cadreFileDO : cadreFileDOArr) {
                    Long targetManageOrgId = targetManageOrg.get(cadreFileDO.getLong("employee.globalperson.id"));
                    Long globalPersonId =  cadreFileDO.getLong("employee.globalperson.id");
                    global2ManageOrg.put(globalPersonId, targetManageOrgId);
                }
                // 传递干部信息
                CadreInfoConsumerHelper.updateCadreFileByGlobalPersonId(global2ManageOrg);

                // 完成转交待办
                CadreTodoListDomainServiceImpl cadreTodoListService = new CadreTodoListDomainServiceImpl();
                // Receives the whole targetManageOrg map, keyed by global person id.
                cadreTodoListService.finishTransmitTodo(targetManageOrg);

                // 失效这些人员未处理的调出待办
                DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadretodolist")
                        .loadDynamicObjectArray(new QFilter[]{
                                new QFilter("employee.globalperson.id", "in", pidList),
                                new QFilter("todotype", "=", "3"),
                                new QFilter("operatestatus", "=", "1")});
                cadreTodoListService.invalidTodo(dynamicObjects);
            } catch (Exception exception) {
                txHandle.markRollback();
                LOG.error("CadreFile_transmitCadreFile error: ", exception);
                throw exception;
            }
        }
    }

    @Override
    public void update(DynamicObject[] objs) {
        // Saves the objects directly through the repository, without creating a history version.
        REPOSITORY.update(objs);
    }

    @Override
    public void updateUserSortNum(Map<Long, Integer> userRuleSortNumMap) {
        DynamicObject[] cadreFileObjs =
                REPOSITORY.loadDynamicObjectArray(new QFilter("id", "in",
                        userRuleSortNumMap.keySet()).toArray());

        for (final DynamicObject cadreFile : cadreFileObjs) {
            final long id = cadreFile.getLong("id");
            cadreFile.set("usersortnum", userRuleSortNumMap.get(id));
        }

        List<DynamicObject> removeNoChangeData = removeNoChangeData(Lists.newArrayList(cadreFileObjs));
        this.updateCadreFileSortNumByHisService(removeNoChangeData);
    }

    @Override
    public List<Long> getUsedManageOrgIdList() {
        DynamicObject[] dynamicObjects =
                REPOSITORY.queryOriginalArray("manageorg", new QFilter[]{});
        return Arrays.stream(dynamicObjects)
                .map(dy -> dy.getLong("manageorg"))
                .distinct().collect(Collectors.toList());
    }

    @Override
    public void doQuitCadreFile(DynamicObject[] dataEntities) {
        if (dataEntities ==null || dataEntities.length == 0) {
            return;
        }
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("businessstatus", "-1");
            dataEntity.set("cadrestatus", " ");
            dataEntity.set("iscurrentversion", "0");
        }
        Date now = new Date();
        // The same timestamp is used as invaliddate and bsed for every file, so all versions in
        // the batch start at the moment of quitting.
        List<DynamicObject> dynamicObjectList = Arrays.stream(dataEntities).map(dy -> {
            dy.set("invaliddate", now);
            dy.set("bsed", now);
            return getCloneDataForHisModel(dy);
        }).collect(Collectors.toList());
        try (TXHandle txHandle = TX.required("doQuitCadreFile")) {
            try {
                // 生成档案的新版本
                this.invokeHisModelService(dynamicObjectList);

                // 释放证书
                List<Long> globalPersonIdList = Arrays.stream(dataEntities)
                        .map(dynamicObject -> dynamicObject.getLong("employee.globalperson.id"))
                        .collect(Collectors.toList());
                // Certificates are released only after the versions were created; if versioning
                // throws, this line is not reached.
                CERT_SERVICE.releaseCertByPid("358CTM781OMD", REPOSITORY.getEntityName(), globalPersonIdList);
                LOG.info("CadreFileDomainServiceImpl.releaseCertByPid param:{}", globalPersonIdList);
            } catch (Exception exception) {
                txHandle.markRollback();
                LOG.error("CadreFile_doQuitCadreFile error: ", exception);
                throw exception;
            }
        }
    }

    /**
     * 调用历史模型服务生成数据版本
     */
    private List<DynamicObject> invokeHisModelService(List<DynamicObject> dynamicObjectList) {
        // An empty list logs a warning and returns an immutable empty list without calling the
        // service; callers treat that as nothing saved.
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            LOG.warn("invokeHisModelService param is empty");
            return Collections.emptyList();
        }
        for (DynamicObject dynamicObject : dynamicObjectList) {
            // Every version created here starts with usersortnum 0 (only where the property
            // exists); updateCadreFileSortNumByHisService skips this reset so that sort numbers
            // can be versioned.
            this.setValue(dynamicObject, "usersortnum", 0);
        }
        LOG.info("invokeHisModelService param:{}",
                dynamicObjectList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        HisCreateVersionParam hisCreateVersionParam = new HisCreateVersionParam();
        hisCreateVersionParam.setEntityNumber(REPOSITORY.getEntityName());
        hisCreateVersionParam.setDataList(dynamicObjectList);
        try (TXHandle txHandle = TX.required("invokeHisModelService")) {
            try {
                HrApiResponse<HisCreateVersionReturnData> response = HisModelServiceHelper.createDataVersions(hisCreateVersionParam);
                LOG.info("invokeHisModelService result:{},msg:{}", response.getCode(), response.getErrorMessage());
                // Any response code other than SUCCESS becomes a KDBizException, which the catch
                // below rolls back and rethrows.
                if (!HRStringUtils.equals(response.getCode(), EnumResponseCode.SUCCESS.getCode())) {
                    throw new KDBizException(String.format(Locale.ROOT, "invoke hisChangeService error：%s",  response.getErrorMessage()));
                }
                // Copied into an ArrayList, so callers get a list they can change.
                return new ArrayList<>(response.getData().getDataList());
            } catch (Exception exception) {
                txHandle.markRollback();
                throw exception;
            }
        }
    }

    @Override
    public List<DynamicObject> updateCadreFileSortNumByHisService(List<DynamicObject> cadreFileObjsListParam) {
        if (CollectionUtils.isEmpty(cadreFileObjsListParam)) {
            LOG.warn("updateCadreFileSortNumByHisService param null");
            return Collections.emptyList();
        }
        List<DynamicObject> cadreFileObjsList = cadreFileObjsListParam.stream()
                .map(this::getCloneDataForHisModel)
                .peek(dy -> dy.set("bsed", new Date()))
                .collect(Collectors.toList());

        cadreFileObjsList.forEach(dy -> dy.set("iscurrentversion", "0"));
        LOG.info("updateCadreFileSortNumByHisService param:{}", cadreFileObjsList.stream().map(dy -> dy.getLong("id"))
                .collect(Collectors.toList()));
        HisCreateVersionParam hisCreateVersionParam = new HisCreateVersionParam();
        hisCreateVersionParam.setEntityNumber(REPOSITORY.getEntityName());
        hisCreateVersionParam.setDataList(cadreFileObjsList);
        try (TXHandle txHandle = TX.required("updateCadreFileSortNumByHisService")) {
            try {
                HrApiResponse<HisCreateVersionReturnData> response = HisModelServiceHelper.createDataVersions(hisCreateVersionParam);
                LOG.info("updateCadreFileSortNumByHisService result:{},msg:{}", response.getCode(), response.getErrorMessage());
                if (!HRStringUtils.equals(response.getCode(), EnumResponseCode.SUCCESS.getCode())) {
                    throw new KDBizException(String.format(Locale.ROOT, "updateCadreFileSortNumByHisService error：%s",
                            response.getErrorMessage()));
                }
                // 只返回当前版本的档案数据
                return response.getData().getDataList()
                        .stream()
                        .filter(dy -> dy.getBoolean("iscurrentversion"))
                        .collect(Collectors.toList());
            } catch (Exception exception) {
                LOG.error("CadreFileSort error:", exception);
                txHandle.markRollback();
                throw exception;
            }
        }
    }

    @Override
    public List<DynamicObject> removeNoChangeData(List<DynamicObject> setRuleSortNumObjs) {
        List<Long> ids = setRuleSortNumObjs.stream()
                .map(obj -> obj.getLong("id")).collect(Collectors.toList());

        DynamicObject[] dbNoUpdateObjArr = REPOSITORY
                .queryOriginalArray("id,rulesortnum,usersortnum",
                        new QFilter("id", "in", ids).toArray());

        // toMap has no merge function, but the rows are keyed by id, so each stored row gives one
        // entry.
        Map<Long, Pair<Integer, Integer>> dbSortNumMap =
                Arrays.stream(dbNoUpdateObjArr).collect(
                        Collectors.toMap(obj -> obj.getLong("id"),
                                obj ->
                                        Pair.of(obj.getInt("rulesortnum"), obj.getInt("usersortnum"))));

        setRuleSortNumObjs.removeIf(setSortNumObj -> {
            long id = setSortNumObj.getLong("id");
            int newRuleSortNum = setSortNumObj.getInt("rulesortnum");
            int newUserSortNum = setSortNumObj.getInt("usersortnum");

            Pair<Integer, Integer> dbSortNumPair = dbSortNumMap.get(id);
            // The Integer values from the pair are unboxed and compared as int values.
            return dbSortNumPair.getLeft() == newRuleSortNum && dbSortNumPair.getRight() == newUserSortNum;
        });

        return setRuleSortNumObjs;
    }

    /**
     * Builds an empty object of the same entity type, copies the source into it with the copy flag
     * set to true, and gives it a freshly generated id. The history service therefore sees a new
     * row while the source object keeps its own id.
     */
    private DynamicObject getCloneDataForHisModel(DynamicObject dynamicObject) {
        String entityName = dynamicObject.getDataEntityType().getName();
        DynamicObject clone = new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(dynamicObject, clone, true);

        // 克隆数据使用新生成的ID
        clone.set("id", ORM.create().genLongId(entityName));
        return clone;
    }

    private void setValue(DynamicObject dynamicObject, String key, Object value) {
        // Keys that are not properties of the object's type are silently skipped, so extra entries
        // in param maps cannot fail a write.
        if (dynamicObject.getDynamicObjectType().getProperty(key) !=null) {
            dynamicObject.set(key,value);
        }
    }

    @Override
    public CadreMsgRes cadmAppRemCadreConsumerApi(final String eventSource, final boolean isChangeCadreInfo, Map<String, Long> perInfo) {
        LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi start");
        CadreMsgRes msgRes = new CadreMsgRes();
        //是否开启配置：允许自动更新干部信息
        if (!isChangeCadreInfo) {
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi isChangeCadreInfo is false");
            msgRes.setBoolenRes(true);
            return msgRes;
        }
        CadreInfoPreDTO cadrePreInfo = CadreInfoConsumerHelper.getCadrePreInfoDTO(perInfo);

        // 查询人员的干部档案信息
        DynamicObject cadreFile = CadreInfoConsumerHelper.getCadreByPersonGlobalPersonId(cadrePreInfo.getGlobalPersonId());
        //是否存在有效干部档案
        boolean isHaveCadreFileEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFile);
        if (!isHaveCadreFileEffect) {
            //失效干部ToDo
            CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getGlobalPersonId());
        }
        LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi-getCadrePreInfoDTO getAssignmentId:{};employeeId:{},PersonName:{}",
                cadrePreInfo.getAssignmentId(),cadrePreInfo.getEmployeeId(),cadrePreInfo.getEmployeenName());
        DynamicObject maxGradeEmpposorgrelInfo = cadrePreInfo.getEmpposorgrelDO();
        LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:getMaxGradeEmppByEmployeeId is not null");
        boolean isCadreOrNot = cadrePreInfo.getCadreOrNot();
        if (!isCadreOrNot && isHaveCadreFileEffect) {
            //非干部且有有效的干部档案需要创建调出待办
            LOG.info("cadmAppRemCadreConsumerApi-cadreTodo isCadreOrNot is false and isHaveCadreFileEffect is true CadreOut start");
            Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
            cadreTodoParam.put("eventsource", eventSource);
            //待办类型：调出干部
            cadreTodoParam.put("todotype","3");
            //管理组织
            Long manageOrgCadreFile = cadreFile.getDynamicObject("manageorg").getLong("id");
            cadreTodoParam.put("manageorg", manageOrgCadreFile);
            //创建ToDo调出
            CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
            msgRes.setBoolenRes(true);
            LOG.info("cadmAppRemCadreConsumerApi-cadreTodo CadreOut end");
            return msgRes;
        }
        // Reached by cadres, and by non-cadres without an effective file; with no highest-grade
        // position record the result is false and there is no error text.
        if (maxGradeEmpposorgrelInfo == null) {
            LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:getMaxGradeEmppByEmployeeId is null");
            msgRes.setBoolenRes(false);
            return msgRes;
        }
        // Both ids are parsed from their string forms; a missing id or adminorg_id value throws
        // NullPointerException.
        Long maxGradeEmpposorgrelInfoId = Long.parseLong(maxGradeEmpposorgrelInfo.get("id").toString());
        Long admOrgIdMax = Long.parseLong(maxGradeEmpposorgrelInfo.get("adminorg_id").toString());
        Long cadretypeIdMaxGrade = cadrePreInfo.getCadrecategory();
        Long manageOrgMaxGrade = CadreInfoConsumerHelper.getManageOrg(admOrgIdMax, cadretypeIdMaxGrade, cadrePreInfo.getEmployeeId());
        LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi :getMaxGradeEmppByEmployeeId is not noll id={},admOrgIdMaxGrade={},cadretypeIdMaxGrade={}",
                maxGradeEmpposorgrelInfoId, admOrgIdMax, cadretypeIdMaxGrade);
        // No matching manage org means the manage-scope configuration does not cover this person;
        // the result is false with a localized message.
        if (manageOrgMaxGrade == null) {
            msgRes.setBoolenRes(false);
            String errInfo = ResManager.loadKDString("未匹配到对应干部管理权组织，请检查干部管理范围配置。",
                    "MsgConsumerInfo_0", "sihc-soebs-business",
                    new Object[0]);
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi :manageOrgMaxGrade=null");
            msgRes.setErrInfo(errInfo);
            return msgRes;
        }


        boolean isCadreTodoConfig = CadreInfoConsumerHelper.isCadreToDoOrNot();
        // 查询人员的干部档案信息
        DynamicObject cadreFileDO = CadreInfoConsumerHelper.getCadreByPersonGlobalPersonId(cadrePreInfo.getGlobalPersonId());
        //是否存在有效干部档案
        boolean isHaveCadreFileInEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFileDO);
        if (!isHaveCadreFileInEffect) {
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi :isHaveCadreFileInEffect=false");
            if (isCadreTodoConfig) {
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : createCadreToDo TODO_TYPE is createcader start");
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isHaveCadreFileInEffect=false,isCadreTodoConfig=true createCadreToDo start");
                Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamEmp(cadrePreInfo);
                cadreTodoParam.put("manageorg", manageOrgMaxGrade);
                cadreTodoParam.put("cadrecategory", cadretypeIdMaxGrade);
                cadreTodoParam.put("eventsource", eventSource);
                //待办类型：创建干部
                cadreTodoParam.put("todotype","1");
                cadreTodoParam.put("appremoverel",cadrePreInfo.getAppRemoverelId());
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : createCadreToDo TODO_TYPE is createcader end");
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isHaveCadreFile=false,isCadreTodoConfig=true createCadreToDo end");
            } else {
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isHaveCadreFile=false,isCadreTodoConfig=false createCadreFile start");
            }
            msgRes.setBoolenRes(true);
            return msgRes;
        }

        //管理组织
        Long manageOrgCadreFile = cadreFileDO.getDynamicObject("manageorg").getLong("id");
        LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi :manageOrgMaxGrade={},manageOrgCadreFile={}}",manageOrgMaxGrade,manageOrgCadreFile);
        //是否管理组织有变更
        boolean isManageOrgChange = CadreInfoConsumerHelper.isManageOrgChange(manageOrgMaxGrade,manageOrgCadreFile);
        CadreInfoConsumerHelper.isUpdateCadreFileApp(cadrePreInfo, cadreFileDO);
        LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi :isManageOrgChange={};isUpdateCadreFile={};isCadreTodoConfig={}", isManageOrgChange, isChangeCadreInfo, isCadreTodoConfig);

        // 失效该人员的干部待办
        CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getGlobalPersonId());

        if (isManageOrgChange && isCadreTodoConfig) {
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo start");
            Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFileDO);
            cadreTodoParam.put("eventsource",eventSource);
            cadreTodoParam.put("targetmanageorg", manageOrgMaxGrade);
            //待办类型：调动干部
            cadreTodoParam.put("todotype","2");
            cadreTodoParam.put("empposorgrel",cadrePreInfo.getEmpposorgrelId());
            cadreTodoParam.put("appremoverel",cadrePreInfo.getAppRemoverelId());
            cadreTodoParam.put("empcadre",cadrePreInfo.getEmpcadreId());
            //调动待办
            CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo end");
        } else if(!isManageOrgChange && isChangeCadreInfo){
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isUpdateCadreFile=true,isCadreTodoConfig=true updateCadreFile start");
            //更新干部档案
            cadrePreInfo.setCadrecategory(cadretypeIdMaxGrade);
            cadrePreInfo.setManageOrg(manageOrgCadreFile);
            Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadrePreInfo);
            cadreFileParam.put("eventsource",eventSource);
            cadreFileParam.put("appremoverel",cadrePreInfo.getAppRemoverelId());
            CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isUpdateCadreFile=true,isCadreTodoConfig=true updateCadreFile end");
        }
        msgRes.setBoolenRes(true);
        LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi :over");
        return msgRes;
    }

    @Override
    public void updateCadreAloneField(List<Long> globalPersonIdList) {
        LOG.info("CadreFileDomainServiceImpl updateCadreAloneField :start globalPersonIdList length = {}", globalPersonIdList.size());
        //查询人员信息
        DynamicObject[] employeeDOArr = HRBaseServiceHelper.create("hrpi_employee").loadDynamicObjectArray(new QFilter[]{
                new QFilter("globalperson.id", "in", globalPersonIdList),
                new QFilter("iscurrentversion", "=", "1")});
        //查询干部档案信息
        DynamicObject[] cadreFileDOArr = REPOSITORY.loadDynamicObjectArray(new QFilter[]{
                new QFilter("employee.globalperson.id", "in", globalPersonIdList)});
        //查询任职信息
        DynamicObject[] assignmentDOArr = IAssignmentWrapperService.getInstance().queryPrimaryAssignmentsByEmployeeIds(Arrays.stream(cadreFileDOArr)
                .map(dy -> dy.getLong("employee.id"))
                .collect(Collectors.toList()), "");
        DynamicObject[] perSerLenDOArr = HRBaseServiceHelper.create("hrpi_perserlen").queryOriginalArray("employee,joinworktime",
                new QFilter[]{new QFilter("assignment", "in", Arrays.stream(assignmentDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toSet()))});
        for (DynamicObject cadreFileDO : cadreFileDOArr) {
            Arrays.stream(employeeDOArr).filter(employeeDO -> Objects.
                            equals(cadreFileDO.getLong("employee.globalperson.id"), employeeDO.getLong("globalperson.id")))
                    .findFirst()
                    .ifPresent(employeeDO -> {
                        cadreFileDO.set("age", employeeDO.get("age"));
                        cadreFileDO.set("birthday", employeeDO.get("birthday"));
                    });
            long employeeId = cadreFileDO.getLong("employee.id");

            // The first service-length record with the same employee id wins; a file without one
            // keeps its beginservicedate.
            Arrays.stream(perSerLenDOArr).filter(dy -> employeeId == (dy.getLong("employee")))
                    .findFirst()
                    .ifPresent(dy -> {
                        cadreFileDO.set("beginservicedate", dy.get("joinworktime"));
                    });
            LOG.info("CadreFileDomainServiceImpl updateCadreAloneField :usersortnum = {}", cadreFileDO.getInt("usersortnum"));
        }
        // Saved without creating a history version.
        REPOSITORY.save(cadreFileDOArr);
        HRBaseServiceHelper helperPereduexp = new HRBaseServiceHelper("hrpi_pereduexp");
        DynamicObject[] pereduexpDOs = helperPereduexp.loadDynamicObjectArray(new QFilter[]{new QFilter("employee.globalperson.id", "in", globalPersonIdList)});
        for (DynamicObject pereduexpDO : pereduexpDOs) {
            long edunatureId = pereduexpDO.getLong("edunature.id");
            // The count covers only the education records of this record's person.
            DynamicObject[] personPereduexpDOs = Arrays.stream(pereduexpDOs).filter(dy -> dy.getLong("employee.globalperson.id")
                    == pereduexpDO.getLong("employee.globalperson.id")).toArray(DynamicObject[]::new);
            boolean ishaveMoreHighestDegree1010 = ishaveMoreHighestDegree(personPereduexpDOs, 1010L);
            boolean ishaveMoreHighestDegree1020 = ishaveMoreHighestDegree(personPereduexpDOs, 1020L);
            // Example: a person with two edunature 1010 records both marked ishighestdegree gets
            // iscadrehighestdegree false on both; with exactly one such record, each 1010 record
            // copies its own ishighestdegree. Records of other edunature values are saved
            // unchanged.
            if (edunatureId == 1010L && !ishaveMoreHighestDegree1010) {
                pereduexpDO.set("iscadrehighestdegree", pereduexpDO.getBoolean("ishighestdegree"));
            } else if (edunatureId == 1010L && ishaveMoreHighestDegree1010) {
                pereduexpDO.set("iscadrehighestdegree", Boolean.FALSE);
            }
            if (edunatureId == 1020L && !ishaveMoreHighestDegree1020) {
                pereduexpDO.set("iscadrehighestdegree", pereduexpDO.getBoolean("ishighestdegree"));
            } else if (edunatureId == 1020L && ishaveMoreHighestDegree1020) {
                pereduexpDO.set("iscadrehighestdegree", Boolean.FALSE);
            }
        }
        helperPereduexp.save(pereduexpDOs);
        LOG.info("CadreFileDomainServiceImpl updateCadreAloneField :end");
    }

    /**
     * Counts the records of the given edunature whose ishighestdegree reads as the string "true",
     * and returns true only when more than one does.
     */
    private static boolean ishaveMoreHighestDegree(DynamicObject[] pereduexpDOs, Long edunatureId) {
        boolean ishaveMoreHighestDegree = false;
        int count = 0;
        for (DynamicObject pereduexpDO : pereduexpDOs) {
            Long pereduexpEdunatureId = pereduexpDO.getLong("edunature.id");
            String ishighestdegree = pereduexpDO.getString("ishighestdegree");
            if (edunatureId.equals(pereduexpEdunatureId) && ("true".equals(ishighestdegree))) {
                count ++;
            }
        }
        if (count > 1) {
            ishaveMoreHighestDegree = true;
        }
        return ishaveMoreHighestDegree;
    }

    @Override
    public DynamicObject[] queryCadreStatusByEmployeeIds(List<Long> employeeIds) {
        return REPOSITORY.loadDynamicObjectArray(new QFilter[]{
                getCurVersionFilter(),
                new QFilter("employee.id", "in", employeeIds)});
    }

    private QFilter getCurVersionFilter() {
        return new QFilter("iscurrentversion", "=", "1")
                .and(new QFilter("datastatus", "!=", "-1"));
    }

    @Override
    public List<CadreFileAuthStatusDto> queryAuthCadreStatusByEmployeeIds(List<Long> employeeIds) {
        List<CadreFileAuthStatusDto> cadreFileAuthStatus = new ArrayList<>(16);
        DynamicObject[] cadreStatusInfos = this.queryCadreStatusByEmployeeIds(employeeIds);
        // Works on a copy of the array, so the list does not share storage with cadreStatusInfos.
        List<DynamicObject> cadreStatusInfoArr = Arrays.asList(cadreStatusInfos.clone());
        List<Long> cadreFileIds = cadreStatusInfoArr.stream().map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
        SihcHRCSDataPermissionService hrmpService = new SihcHRCSDataPermissionService();
        // One permission call covers every file id; the result maps file id to whether permission
        // is granted.
        Map<Long, Boolean> cadreFileAuthInfo = hrmpService.getDataPermResult(cadreFileIds, "3CUZVOXOG9E8", "soebs_cadrefile");
        LOG.info("CadreFileDomainServiceImpl queryAuthCadreStatusByEmployeeIds cadreFileAuthInfocadm = {};",cadreFileAuthInfo);
        for (Long employeeId : employeeIds) {
            CadreFileAuthStatusDto cadFileAuthStatusBO = new CadreFileAuthStatusDto();
            this.authCadreStatusSetCadreFileInfoEm(employeeId, cadreStatusInfos, cadFileAuthStatusBO);
            Long cadreFileId = this.getCadreFileId(employeeId, "employee.id", cadreStatusInfos);
            this.authCadreStatusSetAuthInfoEm(cadreFileId, cadreFileAuthInfo, cadFileAuthStatusBO);
            cadreFileAuthStatus.add(cadFileAuthStatusBO);
        }
        return cadreFileAuthStatus;
    }

    /**
     * employeeId is set inside the loop, so it is filled only when at least one file was returned.
     * When several files match the employee, the last one's id, assignment and status remain.
     */
    private void authCadreStatusSetCadreFileInfoEm(Long employeeId, DynamicObject[] cadreStatusInfos, CadreFileAuthStatusDto cadFileAuthStatusBO) {
        for (DynamicObject cadreInfo : cadreStatusInfos) {
            cadFileAuthStatusBO.setEmployeeId(employeeId);
            if (cadreInfo.getLong("employee.id") == employeeId) {
                cadFileAuthStatusBO.setCadreFielId(cadreInfo.getLong("id"));
                cadFileAuthStatusBO.setDepempId(cadreInfo.getLong("assignment.id"));
                cadFileAuthStatusBO.setBusinesssSatus(cadreInfo.getString("businessstatus"));
            }
        }
    }

    private void authCadreStatusSetAuthInfoEm(Long cadreFileId, Map<Long, Boolean> cadreFileAuthInfo,
                                              CadreFileAuthStatusDto cadFileAuthStatusBO) {
        // A file id of 0 means no file was found and the result is no permission; otherwise the
        // value comes from the map and is null if the permission service returned no entry.
        if (cadreFileId.equals(0L)) {
            cadFileAuthStatusBO.setHaveAuth(Boolean.FALSE);
        } else {
            cadFileAuthStatusBO.setHaveAuth(cadreFileAuthInfo.get(cadreFileId));
        }

    }

    /**
     * Returns the id of the last row whose given field equals the search id, or 0 when none does.
     */
    private Long getCadreFileId(Long serchQueryId, String serchFiledStr, DynamicObject[] cadreStatusInfos){
        Long res = 0L;
        for (DynamicObject cadreInfo : cadreStatusInfos){
            if (cadreInfo.getLong(serchFiledStr) == serchQueryId) {
                res = cadreInfo.getLong("id");
            }
        }
        return res;
    }

    @Override
    public DynamicObject[] queryByPk(List<Long> pkIdList) {
        return REPOSITORY.loadDynamicObjectArray(pkIdList.toArray());
    }

    @Override
    public Map<Long, Boolean> isValidCadre(List<Long> employeeIdList) {
        if (CollectionUtils.isEmpty(employeeIdList)) {
            return Collections.emptyMap();
        }

        // 查询当前版本且业务状态为1的干部档案
        DynamicObject[] cadreFileDOArr = REPOSITORY.loadDynamicObjectArray(new QFilter[]{
                new QFilter("employee", "in", employeeIdList),
                new QFilter("iscurrentversion", "=", "1"),
                new QFilter("businessstatus", "=", "1")});
        Map<Long, Boolean> map = new HashMap<>(employeeIdList.size());
        for (Long employeeId : employeeIdList) {
            map.put(employeeId, Arrays.stream(cadreFileDOArr)
                    .anyMatch(cadreFileDO -> Objects.equals(cadreFileDO.getLong("employee.id"), employeeId)));
        }
        return map;
    }

    @Override
    public boolean isValidCadreForSnap(Long employeeId, Date snapDate) {
        if (snapDate == null) {
            return false;
        }
        LocalDate localDate = snapDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        QFilter bSedQFilter = new QFilter("bsed","<=", localDate).and(new QFilter("bsled",">=",localDate));
        // The modification paths submit their versions with iscurrentversion "0", so the dated
        // rows searched here are those versions.
        QFilter isCurrentVerQFilter = new QFilter("iscurrentversion","=","0");
        QFilter dataStatusQFilter = new QFilter("datastatus","in", Lists.newArrayList("1", "2"));
        QFilter personIdQFilter = new QFilter("employee", "=", employeeId);
        DynamicObject cadreFileDO = REPOSITORY.loadOne(new QFilter[]{personIdQFilter, bSedQFilter,
                isCurrentVerQFilter, dataStatusQFilter});
        boolean result = Objects.nonNull(cadreFileDO);
        return result;
    }
}
