/*
 * Manages to-do rows of "soebs_bakcadretodolist", which are matched to people by the employee's
 * global person id. Operatestatus "1" is the state every lookup here filters on. create adds new
 * rows and, in the same transaction, sets the persons' existing "1" rows to "4". ignoreTodo,
 * quitFinishTodo and invalidTodo change the status of rows, and updateBakCadreTodo fills a row's
 * "after" fields from a new assignment. updateBakCadreFile then copies those after-fields onto the
 * matching "soebs_bakcadrefile" rows that are current and have business status "1". It passes
 * non-current clones of those rows to the history model service's createDataVersions inside a
 * transaction.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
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
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.common.constants.bakcadre.BakCadreTodoListConstants;
import kd.sihc.soebs.common.constants.dto.request.BakCadreInfoPreDTO;
import kd.sihc.soebs.common.enums.CadreTodoListOperateStatus;
import kd.sihc.soebs.common.util.PropUtils;

public class BakCadreTodoListDomainService implements BakCadreTodoListConstants {
    /**
     * Helper for the to-do entity; every read and write of to-do rows in this class goes through
     * it.
     */
    private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("soebs_bakcadretodolist");
    /**
     * Eager singleton returned by getInstance; the class has no instance fields, so callers share
     * no mutable state through it.
     */
    private static final BakCadreTodoListDomainService SERVICE = new BakCadreTodoListDomainService();

    public static BakCadreTodoListDomainService getInstance() {
        return SERVICE;
    }

    private static final Log LOG = LogFactory.getLog(CadreFileDomainServiceImpl.class);


    /**
     * Each map in paramList becomes one new row; its "globalPersonId" entry identifies the person,
     * and a missing entry yields 0.
     */
    public void create(List<Map<String, Object>> paramList) {
        if (CollectionUtils.isEmpty(paramList)) {
            return;
        }
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        // Collecting all person ids first lets a single query find every existing "1" row for the
        // batch.
        List<Long> pidList = paramList.stream().map(this::getPersonIndexIdFromParam).collect(Collectors.toList());
        String property = String.join(",", "operatestatus", "person",
                "eventsource", "modifier", "modifytime", "person", "employee");
        DynamicObject[] alreadyDOArr = REPOSITORY.load(property, new QFilter[]{
                new QFilter("employee.globalperson.id", "in", pidList),
                new QFilter("operatestatus", "=", "1")
        });
        List<DynamicObject> dynamicObjectList = new ArrayList<>(paramList.size());
        List<DynamicObject> alreadyDOList = new ArrayList<>(alreadyDOArr.length);
        // One id per param is generated up front and consumed in paramList order through the
        // counter i.
        long[] idArr = ORM.create().genLongIds(REPOSITORY.getEntityName(), paramList.size());
        int i = 0;
        for (Map<String, Object> param : paramList) {
            long globalPersonId = getPersonIndexIdFromParam(param);
            // Each existing "1" row of this person is queued for status "4"; if the same person
            // appears twice in paramList, the row is queued twice.
            Arrays.stream(alreadyDOArr).filter(dy -> dy.getLong("employee.globalperson.id") == globalPersonId).forEach(dynamicObject1 -> {
                LOG.info("BakCadreTodoList_create_alreadyTodo globalPersonId:{}, id:{}", globalPersonId, dynamicObject1.getLong("id"));
                dynamicObject1.set("operatestatus", "4");
                dynamicObject1.set("modifier", currUserId);
                dynamicObject1.set("modifytime", now);
                alreadyDOList.add(dynamicObject1);
            });
            DynamicObject dynamicObject = REPOSITORY.generateEmptyDynamicObject();
            dynamicObjectList.add(dynamicObject);
            dynamicObject.set("id", idArr[i]);
            dynamicObject.set("operatestatus", "1");
            dynamicObject.set("enable", "1");
            dynamicObject.set("status", "C");
            dynamicObject.set("creator", currUserId);
            dynamicObject.set("createtime", now);
            dynamicObject.set("modifier", currUserId);
            dynamicObject.set("modifytime", now);
            // Map entries are applied after the defaults, so a key such as "operatestatus" with a
            // non-null value overrides the "1" set above.
            param.forEach((key, value) -> updateFromMap(dynamicObject, key, value));
            i++;
        }
        // New rows and superseded rows are written in one transaction; any exception marks
        // rollback and is rethrown wrapped, so neither write persists.
        try (TXHandle txHandle = TX.required("BakCadreTodoListCreate")) {
            try {
                REPOSITORY.save(dynamicObjectList.toArray(new DynamicObject[0]));
                if (!CollectionUtils.isEmpty(alreadyDOList)) {
                    REPOSITORY.update(alreadyDOList.toArray(new DynamicObject[0]));
                }
            } catch (Exception exception) {
                txHandle.markRollback();
                LOG.error("BakCadreTodoListCreate error: ", exception);
                throw new RuntimeException("BakCadreTodoListCreate error: ", exception);
            }
        }
    }

    /**
     * Returns 0 for an empty map or a missing key; String.valueOf then parseLong accepts a Long,
     * an Integer or a numeric string (e.g. "123" gives 123), and throws NumberFormatException on
     * anything else.
     */
    private Long getPersonIndexIdFromParam(Map<String, Object> param) {
        Long res = 0L;
        if (CollectionUtils.isEmpty(param)) {
            return res;
        }
        Object globalPersonIdObj = param.get("globalPersonId");
        if (Objects.nonNull(globalPersonIdObj)) {
            res = Long.parseLong(String.valueOf(globalPersonIdObj));
        }
        return res;
    }

    /**
     * Null values are skipped so the defaults set in create stay in place.
     */
    private void updateFromMap(DynamicObject dynamicObject, String key, Object value) {
        if (Objects.isNull(value)) {
            return;
        }
        setValue(dynamicObject, key, value);
    }

    /**
     * Marks every row with the IGNORE code, the current user, the time and the reason, then saves
     * them. The rows are passed on to updateBakCadreFile, so they must carry
     * employee.globalperson.id and afterempposorgrel.
     */
    public void ignoreTodo(DynamicObject[] todoListDOArr, Object ignoreReason) {
        if (todoListDOArr == null || todoListDOArr.length == 0) {
            return;
        }
        LOG.info("BakCadreTodoList_Ignore dyObj: {}, ignoreReason:{}", Arrays.stream(todoListDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList()), ignoreReason);
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        for (DynamicObject dynamicObject : todoListDOArr) {
            dynamicObject.set("operatestatus", CadreTodoListOperateStatus.IGNORE.getCode());
            dynamicObject.set("handler", currUserId);
            dynamicObject.set("handletime", now);
            dynamicObject.set("ignorereason", ignoreReason);
        }
        REPOSITORY.save(todoListDOArr);
        updateBakCadreFile(todoListDOArr);
    }

    /**
     * Returns only the properties named in prop for rows whose id is in ids.
     */
    public DynamicObject[] queryByIds(String prop, List<Long> ids) {
        return REPOSITORY.query(prop, new QFilter[]{new QFilter("id", "in", ids)});
    }

    public void updateBakCadreFile(DynamicObject[] todoListDOArr) {
        if (todoListDOArr == null || todoListDOArr.length == 0) {
            return;
        }
        List<Long> globalpidList = Arrays.stream(todoListDOArr).map(dy -> dy.getLong("employee.globalperson.id")).collect(Collectors.toList());
        LOG.info("BakCadreTodoListDomainService.updateBakCadreFile globalpidList:{}", globalpidList);
        // One query loads every current, business-status "1" file for all the to-do persons.
        DynamicObject[] bakCadreFileDOArr = HRBaseServiceHelper.create("soebs_bakcadrefile").loadDynamicObjectArray(new QFilter[]{
                new QFilter("employee.globalperson.id", "in", globalpidList),
                new QFilter("businessstatus", "=", "1"),
                new QFilter("iscurrentversion", "=", "1")
        });
        for (DynamicObject todoListDO : todoListDOArr) {
            //为0说明没有更新过后续任职信息
            if(todoListDO.getLong(PropUtils.getIdDot("afterempposorgrel"))==0){
                continue;
            }
            // Only the first file found for the person is used.
            long globalpid = todoListDO.getLong("employee.globalperson.id");
            Arrays.stream(bakCadreFileDOArr).filter(dy -> dy.getLong("employee.globalperson.id") == globalpid)
                    .findFirst().ifPresent(bakCadreFileDO -> {
                        // Copies the after-fields only when the to-do's after relation differs
                        // from the file's relation. Example: 500 vs 500 leaves the file alone,
                        // while 500 vs 400 overwrites company, adminorg, position, job and org.
                        if(todoListDO.getLong(PropUtils.getIdDot("afterempposorgrel"))!=bakCadreFileDO.getLong(PropUtils.getIdDot("empposorgrel"))) {
                            bakCadreFileDO.set("company", todoListDO.get("aftercompany"));
                            bakCadreFileDO.set("adminorg", todoListDO.get("afteradminorg"));
                            bakCadreFileDO.set("position", todoListDO.get("afterposition"));
                            bakCadreFileDO.set("job", todoListDO.get("afterjob"));
                            bakCadreFileDO.set("org", todoListDO.get("afterorg"));
                        }
                    });
        }
        // Every loaded file is versioned, including those left unchanged; an empty result only
        // logs a warning inside invokeHisModelService.
        invokeHisModelService(Lists.newArrayList(bakCadreFileDOArr));
    }

    /**
     * Fills a missing bsed with now on rows that have that property and clones each row. The
     * entity number is taken from the first row, so all rows must share one entity type. A
     * non-success response code raises KDBizException; any exception marks the transaction for
     * rollback and is rethrown.
     */
    public void invokeHisModelService(List<DynamicObject> dynamicObjectList) {
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            LOG.warn("invokeHisModelService param is empty");
            return;
        }
        Date now = new Date();
        for (DynamicObject dynamicObject : dynamicObjectList) {
            // containsProperty guards entities without bsed, and only a null value is replaced.
            if (dynamicObject.containsProperty("bsed") && dynamicObject.get("bsed") == null) {
                dynamicObject.set("bsed", now);
            }
        }
        LOG.info("invokeHisModelService param:{}", dynamicObjectList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        HisCreateVersionParam hisCreateVersionParam = new HisCreateVersionParam();
        hisCreateVersionParam.setDataList(dynamicObjectList.stream().map(this::getCloneDataForHisModel).collect(Collectors.toList()));
        hisCreateVersionParam.setEntityNumber(dynamicObjectList.get(0).getDynamicObjectType().getName());
        //调用历史数据服务入库
        try (TXHandle txHandle = TX.required("invokeHisModelService")) {
            try {
                HrApiResponse<HisCreateVersionReturnData> response = HisModelServiceHelper.createDataVersions(hisCreateVersionParam);
                LOG.info("invokeHisModelService result:{},msg:{}", response.getCode(), response.getErrorMessage());
                if (!HRStringUtils.equals(response.getCode(), EnumResponseCode.SUCCESS.getCode())) {
                    throw new KDBizException(String.format(Locale.ROOT, "invoke hisChangeService error：%s", response.getErrorMessage()));
                }
            } catch (Exception exception) {
                txHandle.markRollback();
                throw exception;
            }
        }
    }

    /**
     * Copies the row into a fresh empty object of the same entity and gives it a new id, so the
     * source row keeps its own id and version flag.
     */
    private DynamicObject getCloneDataForHisModel(DynamicObject dynamicObject) {
        String entityName = dynamicObject.getDataEntityType().getName();
        //克隆一个新的动态化对象
        DynamicObject clone = new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(dynamicObject, clone, true);
        //生成新的主键，替换复制过来的源对象主键
        clone.set("id", ORM.create().genLongId(entityName));
        //将拷贝的数据设置为非当前版本
        clone.set("iscurrentversion", "false");
        return clone;
    }

    /**
     * Loads every "1" row for the given persons and closes them through quitFinishTodo.
     */
    public void finishTodo(List<Long> globalPersonIds, Object quitType, Object appointInfo) {
        LOG.info("BakCadreTodoListDomainService,finishTodo globalPersonIds:{}", globalPersonIds);
        if (CollectionUtils.isEmpty(globalPersonIds)) {
            return;
        }
        DynamicObject[] dynamicObjects = REPOSITORY.loadDynamicObjectArray(new QFilter[]{new QFilter("employee.globalperson.id", "in", globalPersonIds), new QFilter("operatestatus", "=", "1")});
        quitFinishTodo(dynamicObjects, quitType, appointInfo);
    }

    /**
     * Each row gets status "2" with handler and time set; appointinfo is written only when
     * non-null, while quittype is always written, even as null.
     */
    public void quitFinishTodo(DynamicObject[] dynamicObjects, Object quitType, Object appointInfo) {
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("quittype", quitType);
            if (appointInfo != null) {
                dynamicObject.set("appointinfo", appointInfo);
            }
            dynamicObject.set("modifytime", now);
            dynamicObject.set("modifier", currUserId);
            // Only the apply name is cleared; removebakappid keeps its value.
            dynamicObject.set("removebakapply", null);
            dynamicObject.set("handletime", now);
            dynamicObject.set("handler", currUserId);
            dynamicObject.set("operatestatus", "2");
        }
        REPOSITORY.save(dynamicObjects);
    }

    /**
     * Attaches the removal application name and id to every "1" row of the given persons in one
     * save.
     */
    public void updateBakCadreWhenSaveOrSubmit(List<Long> pidList, Long removebakappid, String removebakapply) {
        LOG.info("BakCadreTodoListDomainService,finishTodo pidList:{}", pidList);
        if (CollectionUtils.isEmpty(pidList)) {
            return;
        }
        DynamicObject[] dynamicObjects = REPOSITORY.loadDynamicObjectArray(new QFilter[]{new QFilter("employee.globalperson.id", "in", pidList), new QFilter("operatestatus", "=", "1")});

        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("removebakapply", removebakapply);
            dynamicObject.set("removebakappid", removebakappid);
        }
        REPOSITORY.save(dynamicObjects);
    }

    /**
     * True when the person has at least one row in status "1".
     */
    public boolean isHaveBacCadreTodoByGlobalPersonId(Long globalPersonId) {
        boolean isHaveOrNot = false;
        DynamicObject[] dynamicObjects = REPOSITORY.loadDynamicObjectArray(new QFilter[]{new QFilter("employee.globalperson.id", "=", globalPersonId), new QFilter("operatestatus", "=", "1")});
        if (dynamicObjects.length>0){
            isHaveOrNot = true;
        }
        return isHaveOrNot;
    }

    /**
     * Sets every "1" row of the given persons to "4" with the current user and time. There is no
     * empty-list guard, so an empty list still runs the query.
     */
    public void invalidTodo(List<Long> globalPersonId) {
        LOG.info("BakCadreTodoListDomainService.invalidTodo param:{}", globalPersonId);
        String property = String.join(",", "operatestatus", "person", "eventsource", "modifier", "modifytime");
        DynamicObject[] alreadyDOArr = REPOSITORY.query(property, new QFilter[]{
                new QFilter("employee.globalperson.id", "in", globalPersonId),
                new QFilter("operatestatus", "=", "1")
        });
        LOG.info("BakCadreTodoListDomainService.invalidTodo todoDOId:{}", Arrays.stream(alreadyDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        for (DynamicObject dynamicObject : alreadyDOArr) {
            dynamicObject.set("operatestatus", "4");
            dynamicObject.set("modifier", currUserId);
            dynamicObject.set("modifytime", now);
        }
        REPOSITORY.save(alreadyDOArr);
    }

    /**
     * Keys with no matching property on the entity are dropped, so stray map entries in create are
     * ignored.
     */
    private void setValue(DynamicObject dynamicObject, String key, Object value) {
        if (dynamicObject.getDynamicObjectType().getProperty(key) != null) {
            dynamicObject.set(key, value);
        }
    }

    /**
     * Finds the person's "1" row and writes the new assignment into its after-fields; nothing is
     * saved when that row or empposorgrelInfo is null.
     */
    public void updateBakCadreTodo(BakCadreInfoPreDTO bakCadrePreInfo) {
        DynamicObject org = bakCadrePreInfo.getOrg();
        DynamicObject bakCadreFile = bakCadrePreInfo.getBakCadreFile();
        DynamicObject empposorgrelInfo = bakCadrePreInfo.getEmpposorgrelInfo();
        Long globalPersonId = bakCadrePreInfo.getGlobalPersonId();

        DynamicObject bakCadreTodoListDO = REPOSITORY.loadDynamicObject(new QFilter[]{new QFilter("employee.globalperson.id", "=", globalPersonId), new QFilter("operatestatus", "=", "1")});
        if (bakCadreTodoListDO == null) {
            LOG.info("BakCadreTodoListDomainService bakCadreTodoListDO is  null ");
            return;
        }
        if (empposorgrelInfo != null) {
            bakCadreTodoListDO.set("aftercompany", empposorgrelInfo.getDynamicObject("company"));
            bakCadreTodoListDO.set("afteradminorg", empposorgrelInfo.getDynamicObject("adminorg"));
            bakCadreTodoListDO.set("afterposition", empposorgrelInfo.getDynamicObject("position"));
            bakCadreTodoListDO.set("afterjob", empposorgrelInfo.getDynamicObject("job"));
            bakCadreTodoListDO.set("afterempposorgrel",empposorgrelInfo);
            LOG.info("BakCadreTodoListDomainService empposorgrelInfo is not null ");
            // An explicit org takes precedence over the file's org; the removal apply fields are
            // copied only in the file branch. If both are null, afterorg is left as it was but the
            // row is still saved.
            if (org != null) {
                LOG.info("BakCadreTodoListDomainService org is not noll and orgId is :{}",org.getLong("id"));
                bakCadreTodoListDO.set("afterorg", org);
            } else if (bakCadreFile != null) {
                LOG.info("BakCadreTodoListDomainService org is null and bakCadreFile is not null");
                bakCadreTodoListDO.set("afterorg", bakCadreFile.getDynamicObject("org"));
                bakCadreTodoListDO.set("removebakapply", bakCadreFile.getString("removebakapply"));
                bakCadreTodoListDO.set("removebakappid", bakCadreFile.getLong("removebakappid"));
            }
            REPOSITORY.saveOne(bakCadreTodoListDO);
        }
    }
}
