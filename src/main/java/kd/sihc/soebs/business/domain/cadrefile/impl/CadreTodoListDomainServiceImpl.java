package kd.sihc.soebs.business.domain.cadrefile.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.domain.cadrefile.CadreTodoListDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.CadreTodoListOperateStatus;

/**
 * @ClassName CadreTodoListDomainServiceImpl
 * @Description 待处理领域服务实现
 */
public class CadreTodoListDomainServiceImpl implements CadreTodoListDomainService {

    /**
     * Single helper bound to soebs_cadretodolist, used for every query and save below.
     */
    private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("soebs_cadretodolist");
    private static final ISIHCCertApplicationService CERT_SERVICE = ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);
    private final static Log LOG = LogFactory.getLog(CadreTodoListDomainServiceImpl.class);

    /**
     * Creates one open item per parameter map and, in the same transaction, invalidates older open
     * items for the same person and event source.
     */
    @Override
    public void create(final List<Map<String, Object>> paramList) {
        // A null or empty list returns before any query or id generation.
        if (CollectionUtils.isEmpty(paramList)) {
            return;
        }
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        List<DynamicObject> dynamicObjectList = new ArrayList<>(paramList.size());
        // Person ids come from getPersonIndexIdFromParam, so a map with no resolvable person adds
        // 0 to the filter.
        List<Object> pidList = paramList.stream().map(this::getPersonIndexIdFromParam).collect(Collectors.toList());
        String property = String.join(",", "operatestatus", "employee.globalperson.id", "eventsource", "modifier", "modifytime");
        // Open items for all persons are fetched in one query before the loop, and matching is
        // then done in memory against this array.
        DynamicObject[] alreadyDOArr = REPOSITORY.query(property,
                new QFilter[]{new QFilter("employee.globalperson.id", "in", pidList),
                        new QFilter("operatestatus", "=", "1")});
        List<DynamicObject> alreadyDOList = new ArrayList<>(alreadyDOArr.length);
        ORM orm = ORM.create();
        // One id is reserved per map, and slot i is used only when that map carries no "id"; e.g.
        // maps [has id, no id] give the second row idArr[1], and idArr[0] goes unused.
        long[] idArr = orm.genLongIds(REPOSITORY.getEntityName(), paramList.size());
        int i = 0;
        for (Map<String, Object> param : paramList) {
            long pid = getPersonIndexIdFromParam(param);
            // String.valueOf turns a missing eventsource into the text "null", which is then
            // compared as a normal string.
            String eventSource = String.valueOf(param.get("eventsource"));
            // 同一人员同一事件来源的待处理记录置为失效
            Arrays.stream(alreadyDOArr)
                    .filter(dy -> dy.getLong("employee.globalperson.id") == pid && HRStringUtils.equals(eventSource, dy.getString("eventsource")))
                    .forEach(alreadyDO -> {
                        LOG.info("CadreTodoList_create_alreadyTodo pid:{}, eventSource:{}, id:{}", pid, eventSource, alreadyDO.getLong("id"));
                        // If two maps share the same person and event source, the same old row
                        // matches both times and is added to alreadyDOList twice.
                        alreadyDO.set("operatestatus", "4");
                        alreadyDO.set("modifier", currUserId);
                        alreadyDO.set("modifytime", now);
                        alreadyDOList.add(alreadyDO);
                    });
            DynamicObject dynamicObject = REPOSITORY.generateEmptyDynamicObject();
            dynamicObjectList.add(dynamicObject);
            if (param.get("id") == null) {
                dynamicObject.set("id", idArr[i]);
            } else {
                dynamicObject.set("id", param.get("id"));
            }
            // Copies the map onto the new row, skipping null values and keys that are not
            // properties of the entity; the fixed fields set just after overwrite anything the map
            // supplied for them.
            param.forEach((key, value) -> updateFromMap(dynamicObject, key, value));
            dynamicObject.set("operatestatus", "1");
            dynamicObject.set("enable", "1");
            dynamicObject.set("status", "C");
            dynamicObject.set("creator", currUserId);
            dynamicObject.set("createtime", now);
            dynamicObject.set("modifier", currUserId);
            dynamicObject.set("modifytime", now);
            i++;
        }
        // New rows and invalidated rows are saved together; any failure rolls both back and is
        // rethrown wrapped in RuntimeException.
        try (TXHandle txHandle = TX.required("CadreTodoListCreate")) {
            try {
                REPOSITORY.save(dynamicObjectList.toArray(new DynamicObject[0]));
                if (!CollectionUtils.isEmpty(alreadyDOList)) {
                    REPOSITORY.update(alreadyDOList.toArray(new DynamicObject[0]));
                }
            } catch (Exception exception) {
                txHandle.markRollback();
                LOG.error("CadreTodoListCreate error: ", exception);
                throw new RuntimeException(exception);
            }
        }
    }

    /**
     * Resolves the person id in this order: "globalPersonId" (parsed from its string form, so
     * non-numeric text throws NumberFormatException), then "employee" as a DynamicObject's
     * globalperson.id, then "employee" as a Long; otherwise 0. E.g. {"globalPersonId":"123"} gives
     * 123, and {"employee":5L} gives 5.
     */
    private Long getPersonIndexIdFromParam(final Map<String, Object> param) {
        if (CollectionUtils.isEmpty(param)) {
            return 0L;
        }
        Object pidObj = param.get("globalPersonId");
        if (Objects.nonNull(pidObj)) {
            return Long.parseLong(String.valueOf(pidObj));
        }
        Object employeeObj = param.get("employee");
        if (Objects.isNull(employeeObj)) {
            return 0L;
        }
        if (employeeObj instanceof DynamicObject) {
            return ((DynamicObject) employeeObj).getLong("globalperson.id");
        }
        if (employeeObj instanceof Long) {
            return (Long) employeeObj;
        }
        return 0L;
    }

    /**
     * Null values are dropped here so they never clear a field on the new row.
     */
    private void updateFromMap(DynamicObject dynamicObject, final String key, final Object value) {
        if (Objects.isNull(value)) {
            return;
        }
        setValue(dynamicObject, key, value);
    }

    /**
     * Builds one cadre-file parameter map per item, creates the files, triggers sorting and
     * messaging for them, and only then saves the items as handled.
     */
    @Override
    public void createCadreFile(final DynamicObject[] cadreTodoListDOArr) {
        if (cadreTodoListDOArr == null || cadreTodoListDOArr.length == 0) {
            LOG.info("CadreTodoList_create createCadreFile param is null");
            return;
        }
        LOG.info("CadreTodoList_create createCadreFile param:{}", Arrays.stream(cadreTodoListDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        // Only current-version files (iscurrentversion "1") count when deciding whether a person
        // already has a file.
        DynamicObject[] alreadyExistFileDOArr = HRBaseServiceHelper.create("soebs_cadrefile")
                .query("employee.globalperson.id", new QFilter[]{
                        new QFilter("employee.globalperson.id", "in", Arrays.stream(cadreTodoListDOArr)
                                .map(dy -> dy.get("employee.globalperson.id")).collect(Collectors.toList())),
                        new QFilter("iscurrentversion", "=", "1")});
        List<Long> globalpersonIds = new ArrayList<>(cadreTodoListDOArr.length);
        List<Map<String, Object>> paramList = new ArrayList<>(cadreTodoListDOArr.length);
        Date date = new Date();
        for (DynamicObject cadreTodoListDO : cadreTodoListDOArr) {
            long pid = cadreTodoListDO.getLong("employee.globalperson.id");
            boolean isHasFile = Arrays.stream(alreadyExistFileDOArr)
                    .anyMatch(dy -> pid == dy.getLong("employee.globalperson.id"));
            // Every map gets validdate set to the same moment, and the item's employee, org,
            // position and relation fields are copied across unchanged.
            Map<String, Object> map = new HashMap<>(16);
            paramList.add(map);
            map.put("employee", cadreTodoListDO.get("employee"));
            map.put("manageorg", cadreTodoListDO.get("manageorg"));
            map.put("cadrecategory", cadreTodoListDO.get("cadrecategory"));
            map.put("org", cadreTodoListDO.get("org"));
            map.put("globalPersonId", cadreTodoListDO.get("employee.globalperson.id"));
            map.put("company", cadreTodoListDO.get("company"));
            map.put("adminorg", cadreTodoListDO.get("adminorg"));
            map.put("position", cadreTodoListDO.get("position"));
            map.put("job", cadreTodoListDO.get("job"));
            map.put("emprelationtype", cadreTodoListDO.get("emprelationtype"));
            map.put("laborrelstatus", cadreTodoListDO.get("laborrelstatus"));
            map.put("validdate", date);
            map.put("appremoverel", cadreTodoListDO.get("appremoverel"));
            map.put("empposorgrel", cadreTodoListDO.get("empposorgrel"));
            map.put("assignment", cadreTodoListDO.get("assignment"));
            map.put("empcadre", cadreTodoListDO.get("empcadre"));
            globalpersonIds.add(cadreTodoListDO.getLong("employee.globalperson.id"));
            // For a person who already has a current file, the map also sets businessstatus and
            // cadrestatus to "1" and puts invaliddate explicitly as null.
            if (isHasFile) {
                map.put("businessstatus", "1");
                map.put("cadrestatus", "1");
                map.put("invaliddate", null);
            }
        }
        long currUserId = RequestContext.get().getCurrUserId();
        // Items are marked handled in memory only; if file creation or messaging throws, the save
        // at the end is never reached, so the items stay unchanged in storage.
        for (DynamicObject cadreTodoListDO : cadreTodoListDOArr) {
            cadreTodoListDO.set("operatestatus", "2");
            cadreTodoListDO.set("handler", currUserId);
            cadreTodoListDO.set("handletime", date);
        }
        CadreFileDomainServiceImpl cadreFileService = new CadreFileDomainServiceImpl();
        List<DynamicObject> cadreFile = cadreFileService.createCadreFile(paramList);

        // Person ids are passed in item order, in parallel with the files just created.
        ServiceFactory.getService(CadreFileApplicationService.class).sortCadreFileSendMsg(cadreFile, globalpersonIds);

        REPOSITORY.save(cadreTodoListDOArr);
    }

    /**
     * newManageOrg maps global person id to the new management org id; an item whose person is
     * missing from the map gets a null targetmanageorg.
     */
    @Override
    public void transmitCadreFile(final DynamicObject[] cadreTodoListDOArr, final Map<Long, Long> newManageOrg) {
        if (cadreTodoListDOArr == null || cadreTodoListDOArr.length == 0) {
            return;
        }
        LOG.info("CadreTodoList_transmitCadreFile dyObj:{} newManageOrg:{}", Arrays.stream(cadreTodoListDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList()), newManageOrg);
        long currUserId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        for (DynamicObject cadreTodoListDO : cadreTodoListDOArr) {
            cadreTodoListDO.set("operatestatus", "2");
            cadreTodoListDO.set("targetmanageorg", newManageOrg.get(cadreTodoListDO.getLong("employee.globalperson.id")));
            cadreTodoListDO.set("handler", currUserId);
            cadreTodoListDO.set("handletime", date);
        }
        // Files are loaded for the map's keys, not for the items' persons, so the two sets can
        // differ.
        DynamicObject[] cadreFileDOArr = HRBaseServiceHelper.create("soebs_cadrefile")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("employee.globalperson.id", "in", newManageOrg.keySet()),
                        new QFilter("iscurrentversion", "=", "1")});
        // File transfer and item save share one transaction; on failure both roll back and the
        // original exception is rethrown.
        try (TXHandle txHandle = TX.required("CadreTodoList_transmitCadreFile")) {
            try {
                CadreFileDomainServiceImpl cadreFileService = new CadreFileDomainServiceImpl();
                cadreFileService.transmitCadreFile(cadreFileDOArr, newManageOrg);
                HRBaseServiceHelper.create("soebs_cadretodolist").save(cadreTodoListDOArr);
            } catch (Exception exception) {
                txHandle.markRollback();
                LOG.error("CadreTodoList_transmitCadreFile error: ", exception);
                throw exception;
            }
        }
    }

    /**
     * Marks each item with the IGNORE status code and records the given reason together with the
     * handler and time.
     */
    @Override
    public void ignoreTodo(final DynamicObject[] cadreTodoListDOArr, final Object ignoreReason) {
        if (cadreTodoListDOArr == null || cadreTodoListDOArr.length == 0) {
            return;
        }
        LOG.info("CadreTodoList_Ignore dyObj: {}, ignoreReason:{}", Arrays.stream(cadreTodoListDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList()), ignoreReason);
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        for (DynamicObject dynamicObject : cadreTodoListDOArr) {
            dynamicObject.set("operatestatus", CadreTodoListOperateStatus.IGNORE.getCode());
            dynamicObject.set("handler", currUserId);
            dynamicObject.set("handletime", now);
            dynamicObject.set("ignorereason", ignoreReason);
        }
        REPOSITORY.save(cadreTodoListDOArr);
    }

    @Override
    public void finishTransmitTodo(final Map<Long, Long> pid2TargetManageOrg) {
        LOG.info("finishTransmitTodo param:{}", pid2TargetManageOrg);
        if (CollectionUtils.isEmpty(pid2TargetManageOrg)) {
            return;
        }
        DynamicObject[] dynamicObjects = REPOSITORY.loadDynamicObjectArray(new QFilter[]{new QFilter("employee.globalperson.id", "in", pid2TargetManageOrg.keySet()),
                new QFilter("operatestatus", "=", "1"), new QFilter("todotype", "=", "2")});
        LOG.info("CadreTodoList_finishTransmitTodoByPid dynamicObject:{}", Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        // No matching open item means no save and no user lookup.
        if (dynamicObjects.length == 0) {
            return;
        }
        long currUserId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        for (DynamicObject dynamicObject : dynamicObjects) {
            long pid = dynamicObject.getLong("employee.globalperson.id");
            dynamicObject.set("targetmanageorg", pid2TargetManageOrg.get(pid));
            dynamicObject.set("operatestatus", "2");
            dynamicObject.set("modifier", currUserId);
            dynamicObject.set("modifytime", date);
            dynamicObject.set("handler", currUserId);
            dynamicObject.set("handletime", date);
        }
        REPOSITORY.save(dynamicObjects);
    }

    /**
     * Queries every row with no filter, and returns each manageorg id once, in first-seen order.
     */
    @Override
    public List<Long> getUsedManageOrgIdList() {
        DynamicObject[] dynamicObjects = REPOSITORY.queryOriginalArray("manageorg", new QFilter[]{});
        return Arrays.stream(dynamicObjects).map(dy -> dy.getLong("manageorg")).distinct().collect(Collectors.toList());
    }

    /**
     * Loads only the status and modify fields of open items for these persons, then hands them to
     * the array overload, which saves them as invalid.
     */
    @Override
    public void invalidTodo(final List<Long> globalPersonIds) {
        LOG.info("cadreTodoList.invalidTodo globalPersonIds is:{}", globalPersonIds);
        if (CollectionUtils.isEmpty(globalPersonIds)) {
            return;
        }
        String selectProperties = String.join(",", "operatestatus", "modifytime", "modifier");
        DynamicObject[] dynamicObjects = REPOSITORY.load(selectProperties,
                new QFilter[]{new QFilter("employee.globalperson.id", "in", globalPersonIds),
                        new QFilter("operatestatus", "=", "1")});
        invalidTodo(dynamicObjects);
    }

    /**
     * Writes the value only when the entity type declares a property named exactly like the key;
     * other keys are silently ignored.
     */
    private void setValue(DynamicObject dynamicObject, final String key, final Object value) {
        if (dynamicObject.getDynamicObjectType().getProperty(key) != null) {
            dynamicObject.set(key, value);
        }
    }

    @Override
    public void finishQuitTodo(final List<Long> globalPersonIdList) {
        LOG.info("CadreTodoList_finishQuitTodo globalPersonIdList:{}", globalPersonIdList);
        if (CollectionUtils.isEmpty(globalPersonIdList)) {
            return;
        }
        DynamicObject[] dynamicObjects = REPOSITORY.loadDynamicObjectArray(new QFilter[]{new QFilter("employee.globalperson.id", "in", globalPersonIdList),
                new QFilter("operatestatus", "=", "1"), new QFilter("todotype", "=", "3")});
        LOG.info("CadreTodoList_finishQuitTodo dynamicObject:{}", Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        if (dynamicObjects.length == 0) {
            return;
        }

        long currUserId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("operatestatus", "2");
            dynamicObject.set("modifier", currUserId);
            dynamicObject.set("modifytime", date);
            dynamicObject.set("handler", currUserId);
            dynamicObject.set("handletime", date);
        }
        REPOSITORY.save(dynamicObjects);
    }

    /**
     * Sets status "4" and modify stamps only; unlike the handling paths, handler and handletime
     * are left untouched.
     */
    @Override
    public void invalidTodo(final DynamicObject[] cadreTodoListDOArr) {
        if (cadreTodoListDOArr == null || cadreTodoListDOArr.length == 0) {
            LOG.warn("cadreTodoList.invalidTodo dyObj is empty");
            return;
        }
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        for (DynamicObject dynamicObject : cadreTodoListDOArr) {
            dynamicObject.set("operatestatus", "4");
            dynamicObject.set("modifytime", now);
            dynamicObject.set("modifier", currUserId);
        }
        REPOSITORY.save(cadreTodoListDOArr);
    }

}
