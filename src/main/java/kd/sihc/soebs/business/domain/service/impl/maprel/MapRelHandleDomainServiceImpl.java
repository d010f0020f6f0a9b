/*
 * Turns one source form object into target bill objects, driven by mapping relation rows grouped
 * per target form and by field mapping rows. Each public entry point loops over the target forms
 * and builds target objects by running the relations through IMapRelHandleExecution, via
 * entry2BillExistsHandle or entry2BillNotExistsHandle. Some entry points then merge those objects
 * per person. Every resulting object then gets a billno from the code rule service, and the lists
 * are returned as target form id and object list pairs in MapRelHandleResVal. samePropertyHandle
 * and commonPropertyHandle fill same-named properties and standard header fields on a target
 * object.
 */
package kd.sihc.soebs.business.domain.service.impl.maprel;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.repository.common.CommonRepository;
import kd.sihc.soebs.business.domain.service.maprel.IMapRelHandleDomainService;
import kd.sihc.soebs.business.domain.service.maprel.IMapRelQueryDomainService;
import kd.sihc.soebs.business.domain.service.maprel.strategy.IMapRelHandleExecution;
import kd.sihc.soebs.business.domain.util.TripleFunction;
import kd.sihc.soebs.common.constants.dto.request.MapRelHandleReqDTO;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.maprel.MapRelConstants;
import kd.sihc.soebs.common.enums.maprel.FldMapTypeEnum;
import kd.sihc.soebs.common.enums.maprel.IgnorePropertyEnum;
import kd.sihc.soebs.common.enums.maprel.MapTypeEnum;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * 映射关系处理领域实现类
 */
public class MapRelHandleDomainServiceImpl implements IMapRelHandleDomainService {
    /**
     * Shared by every instance of this class; here it only creates the blank target object in
     * entry2BillNotExistsHandle.
     */
    private static final IMapRelQueryDomainService mapRelQueryDomainService =
        new MapRelQueryDomainServiceImpl();
    /**
     * Source properties whose names end with this suffix are never copied by name in
     * srcTgtPropertyFilterHandle.
     */
    private static final String SUFFIX_ID = "_id";
    /**
     * Target property name left out of same-name matching, so a source property of this name is
     * never copied by samePropertyHandle.
     */
    private static final String POS_TYPE = "postype";
    /**
     * Dispatch table keyed by whether any relation of a target form maps an entry or subentry to a
     * bill: TRUE selects entry2BillExistsHandle, FALSE selects entry2BillNotExistsHandle. It is
     * per instance because the method references bind this.
     */
    private final Map<Boolean, TripleFunction<DynamicObject, List<DynamicObject>,
                                              List<DynamicObject>,
                                              List<DynamicObject>>>
        HANDLE_MAP =
            Maps.newHashMapWithExpectedSize(0);

    {
        // The initializer fills both keys, so the lookup in mapRelHandle never gets null for
        // either boolean value.
        HANDLE_MAP.put(Boolean.TRUE, this::entry2BillExistsHandle);
        HANDLE_MAP.put(Boolean.FALSE, this::entry2BillNotExistsHandle);
    }

    /**
     * <p>
     * 描述：映射关系处理<br>
     * </p>
     */
    @Override
    public MapRelHandleResVal mapRelHandle(DynamicObject srcFormObj,
                                           List<DynamicObject> mapRelFldList,
                                           Map<String, List<DynamicObject>> mapRelTgtMap) {
        // Holds one pair per target form, in the iteration order of mapRelTgtMap.
        List<Pair<String, List<DynamicObject>>> pairList = Lists.newArrayListWithExpectedSize(10);
        mapRelTgtMap.forEach((kTgtFormId, vMapRelTgtList) -> {
            // True when at least one relation maps an entry or subentry row to a whole bill. That
            // path may yield many target objects, while the other path always yields exactly one.
            boolean isEntry2BillExists =
                vMapRelTgtList.stream()
                    .anyMatch(mapRelTgt -> MapTypeEnum.ENTRY_2_BILL.getCode().equals(
                        mapRelTgt.getString("maptype"))
                        || MapTypeEnum.SUBENTRY_2_BILL.getCode().equals(
                            mapRelTgt.getString("maptype")));
            
            List<DynamicObject> tgtFormObjList =
                HANDLE_MAP.get(isEntry2BillExists).apply(srcFormObj, vMapRelTgtList, mapRelFldList);
            
            // Numbering runs after mapping, so the code rule call is given the fully mapped
            // object, and the rule used is the one for the object's own entity type name.
            tgtFormObjList.forEach(tgtFormObj -> {
                tgtFormObj.set("billno",
                    CodeRuleServiceHelper.getNumber(tgtFormObj.getDynamicObjectType().getName(),
                        tgtFormObj, null));
            });
            pairList.add(Pair.of(kTgtFormId, tgtFormObjList));
        });
        return new MapRelHandleResVal(pairList);
    }

    /**
     * <p>
     * 描述：批量离调映射关系处理核心方法<br>
     * </p>
     *
     * @see IMapRelHandleDomainService#batchAppRemMapRelHandle(DynamicObject, List, Map)
     */
    @Override
    public MapRelHandleResVal batchAppRemMapRelHandle(DynamicObject srcFormObj,
                                                      List<DynamicObject> mapRelFldList,
                                                      Map<String, List<DynamicObject>> mapRelTgtMap) {
        List<Pair<String, List<DynamicObject>>> pairList = Lists.newArrayListWithExpectedSize(10);
        
        // For each target form the source is split into two copies, one keeping the
        // appointment-side apprementry rows and one keeping the removal-side rows.
        mapRelTgtMap.forEach((kTgtFormId, vMapRelTgtList) -> {
            // Two separate copies are needed because each side drops different rows from its own
            // apprementry.
            DynamicObject appDyn = new DynamicObject(srcFormObj.getDynamicObjectType());
            DynamicObject remDyn = new DynamicObject(srcFormObj.getDynamicObjectType());
            HRDynamicObjectUtils.copy(srcFormObj, appDyn);
            HRDynamicObjectUtils.copy(srcFormObj, remDyn);
            
            DynamicObjectCollection appentry = appDyn.getDynamicObjectCollection("apprementry");
            // After the removals below, appDyn keeps only rows that are not in submitstatus "B"
            // and whose appremtype is not "2". For example, rows (type 1, A), (type 2, A) and
            // (type 1, B) leave only the first row here, and only the second row in remDyn.
            List<DynamicObject> remList =
                appentry.stream()
                    .filter(entry -> !"B".equals(entry.getString("submitstatus")))
                    .filter(entry -> HRStringUtils.equals(
                        "2", entry.getString("appremtype")))
                    .collect(Collectors.toList());
            
            List<DynamicObject> sucess =
                appentry.stream().filter(entry -> "B".equals(entry.getString("submitstatus")))
                    .collect(Collectors.toList());
            
            appentry.removeAll(remList);
            appentry.removeAll(sucess);
            
            DynamicObjectCollection rementry = remDyn.getDynamicObjectCollection("apprementry");
            // Mirrors the filter above: remDyn keeps unsubmitted rows whose appremtype is not "1".
            List<DynamicObject> appList = rementry.stream()
                .filter(entry -> !"B".equals(entry.getString("submitstatus")))
                .filter(entry -> HRStringUtils.equals("1",
                    entry.getString("appremtype")))
                .collect(Collectors.toList());
            
            List<DynamicObject> sucess2 =
                rementry.stream().filter(entry -> "B".equals(entry.getString("submitstatus")))
                    .collect(Collectors.toList());
            
            rementry.removeAll(appList);
            rementry.removeAll(sucess2);
            
            // Relations with maptype "C" go to both sides. Any other relation is used for
            // appointments only if it targets aentryentity, and for removals only if it targets
            // rentryentity.
            List<DynamicObject> appMapList = vMapRelTgtList.stream()
                .filter(map -> HRStringUtils.equals("C", map.getString("maptype"))
                    || HRStringUtils.equals("aentryentity", map.getString("tgtentry")))
                .collect(Collectors.toList());
            
            List<DynamicObject> remMapList = vMapRelTgtList.stream()
                .filter(map -> HRStringUtils.equals("C", map.getString("maptype"))
                    || HRStringUtils.equals("rentryentity", map.getString("tgtentry")))
                .collect(Collectors.toList());
            
            // Both trans calls below append target objects here for every remaining apprementry
            // row; the capacity is only a size hint.
            List<DynamicObject> dynList = Lists.newArrayListWithExpectedSize(appentry.size());
            
            // 调入人员
            trans(mapRelFldList, appDyn, appMapList, dynList);
            
            // 调出人员
            trans(mapRelFldList, remDyn, remMapList, dynList);
            
            // 处理同一人员
            List<DynamicObject> tgtGroupFormObjList =
                batchAppRemsamePersonHandle(dynList);
            
            // Numbering happens after the per-person merge, so each merged bill gets exactly one
            // number.
            tgtGroupFormObjList.forEach(tgtFormObj -> {
                tgtFormObj.set("billno",
                    CodeRuleServiceHelper.getNumber(tgtFormObj.getDynamicObjectType().getName(),
                        tgtFormObj, null));
            });
            pairList.add(Pair.of(kTgtFormId, tgtGroupFormObjList));
        });
        return new MapRelHandleResVal(pairList);
    }

    /**
     * Maps each apprementry row on its own. The header is copied into a fresh object whose
     * apprementry holds just that row, then chained entry-to-bill handling runs on it, and all the
     * targets it produces are appended to dynList. An empty apprementry adds nothing.
     */
    private void trans(List<DynamicObject> mapRelFldList,
                       DynamicObject appDyn,
                       List<DynamicObject> appMapList,
                       List<DynamicObject> dynList) {
        DynamicObjectCollection appentry = appDyn.getDynamicObjectCollection("apprementry");
        for (final DynamicObject entry : appentry) {
            DynamicObject dynamicObject = new DynamicObject(appDyn.getDynamicObjectType());
            HRDynamicObjectUtils.copy(appDyn, dynamicObject);
            DynamicObjectCollection apprementry =
                dynamicObject.getDynamicObjectCollection("apprementry");
            // Clearing drops the copied rows, so each mapping run sees exactly one entry.
            apprementry.clear();
            apprementry.add(entry);
            List<DynamicObject> result =
                entry2BillExistsHandle(dynamicObject, appMapList, mapRelFldList);
            dynList.addAll(result);
        }
    }

    /**
     * <p>
     * 描述：处理同一人员调任/离任情况<br>
     * </p>
     *
     * @param tgtFormObjList 目标表单对象集合
     * @return java.util.List<kd.bos.dataentity.entity.DynamicObject>
     */
    private List<DynamicObject>
        batchAppRemsamePersonHandle(List<DynamicObject> tgtFormObjList) {
        
        // Groups by the employee reference id. The first object of each group absorbs the
        // aentryentity and rentryentity rows of the others and is the only object returned for
        // that person.
        Map<Long, List<DynamicObject>> tgtFormMap = tgtFormObjList.stream()
            .collect(Collectors.groupingBy(tgtFormObj -> tgtFormObj.getLong("employee.id")));
        List<DynamicObject> groupFormObjList = new ArrayList<>();
        tgtFormMap.forEach((appRemPerId, tgtFormObjGroupList) -> {
            DynamicObject groupTgtForm = tgtFormObjGroupList.get(0);
            DynamicObjectCollection aentryentity =
                groupTgtForm.getDynamicObjectCollection("aentryentity");
            
            DynamicObjectCollection rentryentity =
                groupTgtForm.getDynamicObjectCollection("rentryentity");
            
            for (int tag = 1; tag < tgtFormObjGroupList.size(); tag++) {
                DynamicObject dyn = tgtFormObjGroupList.get(tag);
                aentryentity.addAll(dyn.getDynamicObjectCollection("aentryentity"));
                rentryentity.addAll(dyn.getDynamicObjectCollection("rentryentity"));
            }
            // Sets appremtype on the merged bill. It is "0" when the person has both appointment
            // and removal rows, which also sets isacrpersonnel to "0", "1" for appointment rows
            // only, and "2" for removal rows only. With neither kind of row the field keeps its
            // mapped value.
            if (!aentryentity.isEmpty() && !rentryentity.isEmpty()) {
                groupTgtForm.set("appremtype", "0");
                groupTgtForm.set("isacrpersonnel", "0");
            }
            else if (!aentryentity.isEmpty()) {
                groupTgtForm.set("appremtype", "1");
            }
            else if (!rentryentity.isEmpty()) {
                groupTgtForm.set("appremtype", "2");
            }
            groupFormObjList.add(groupTgtForm);
            
        });
        
        return groupFormObjList;
    }

    /**
     * <p>
     * 描述：预活动映射处理核心方法<br>
     * </p>
     *
     * @see IMapRelHandleDomainService#preActivityMapRelHandle(DynamicObject, List, Map, Boolean)
     */
    @Override
    public MapRelHandleResVal preActivityMapRelHandle(DynamicObject srcFormObj,
                                                      List<DynamicObject> mapRelFldList,
                                                      Map<String, List<DynamicObject>> mapRelTgtMap,
                                                      Boolean isApp) {
        List<Pair<String, List<DynamicObject>>> pairList = Lists.newArrayListWithExpectedSize(10);
        mapRelTgtMap.forEach((kTgtFormId, vMapRelTgtList) -> {
            // Every relation is applied in chained mode, whatever its map type, before the merge
            // step.
            List<DynamicObject> tgtFormObjList =
                entry2BillExistsHandle(srcFormObj, vMapRelTgtList, mapRelFldList);
            
            // 对多个到一个或者多个子表到一个单据情况进行预处理
            List<DynamicObject> tgtGroupFormObjList;
            
            // isApp is unboxed here, so it must not be null. True merges by person plus post
            // pattern; false merges by person only.
            if (isApp) {
                tgtGroupFormObjList = appSamePerAndPostPatternGroupHandle(tgtFormObjList);
            }
            else {
                // 离任核心处理
                tgtGroupFormObjList = remSamePersonGroupHandle(tgtFormObjList);
            }
            
            tgtGroupFormObjList.forEach(tgtFormObj -> {
                tgtFormObj.set("billno",
                    CodeRuleServiceHelper.getNumber(tgtFormObj.getDynamicObjectType().getName(),
                        tgtFormObj, null));
            });
            pairList.add(Pair.of(kTgtFormId, tgtGroupFormObjList));
        });
        return new MapRelHandleResVal(pairList);
    }

    /**
     * <p>
     * 描述：源单与目标单同名属性映射处理<br>
     * </p>
     */
    @Override
    public List<DynamicObject> samePropertyHandle(DynamicObject srcFormObj, DynamicObject tgtFormObj,
                                                  List<DynamicObject> mapRelFldList) {
        
        // 找到两个单据之间同属性映射
        List<String> propertyNameList =
            srcFormObj.getDynamicObjectType().getProperties().stream()
                .filter(prop -> srcTgtPropertyFilterHandle(prop, tgtFormObj, mapRelFldList))
                .map(IMetadata::getName)
                .collect(Collectors.toList());
        // 映射赋值
        propertyNameList.forEach(property -> tgtFormObj.set(property, srcFormObj.get(property)));
        
        // 剔除忽略映射,剩下的进行字段级别映射
        return mapRelFldList.stream()
            .filter(mapRelFld -> !FldMapTypeEnum.IGNORE_MAPPING.getCode()
                .equals(mapRelFld.getString("fldmaptype")))
            .collect(Collectors.toList());
    }

    /**
     * <p>
     * 描述：单据必录字段处理<br>
     * </p>
     */
    @Override
    public void commonPropertyHandle(DynamicObject tgtFormObj) {
        // 单据状态
        tgtFormObj.set("billstatus", "A");
        CommonRepository.selectById(MapRelConstants.ADMINISTRATOR_ID, "bos_user");
        // The current request user becomes creator, modifier and auditor alike.
        long currUserId = RequestContext.get().getCurrUserId();
        // 制单人
        tgtFormObj.set("creator", currUserId);
        // 最后修改人
        tgtFormObj.set("modifier", currUserId);
        // 审核人
        tgtFormObj.set("auditor", currUserId);
        // 创建日期
        Date date = new Date();
        // One Date instance gives identical create and modify times, and auditdate is set to null.
        tgtFormObj.set("createtime", date);
        // 最后修改日期
        tgtFormObj.set("modifytime", date);
        // 审核日期
        tgtFormObj.set("auditdate", null);
    }

    /**
     * <p>
     * 描述：任职单据分组合并处理<br>
     * 说明：相同人员，相同任职形态组合只保留一条<br>
     * </p>
     *
     * @param tgtFormObjList 目标单
     * @return java.util.List<kd.bos.dataentity.entity.DynamicObject>
     * @see #remSamePersonGroupHandle(List)
     */
    private List<DynamicObject> appSamePerAndPostPatternGroupHandle(List<DynamicObject> tgtFormObjList) {
        
        // Groups by the key from groupHandle, so objects with the same post pattern and person
        // collapse into one bill.
        Map<String, List<DynamicObject>> tgtFormMap =
            tgtFormObjList.stream().collect(Collectors.groupingBy(this::groupHandle));
        List<DynamicObject> groupFormObjList = new ArrayList<>();
        // 分组处理
        tgtFormMap.forEach((appRemPerId, tgtFormObjGroupList) -> {
            // Collects every group member's aentryentity rows in group order before the first
            // member's collection is cleared, so that member's own rows are kept too.
            List<DynamicObject> groupTgtEntryList =
                tgtFormObjGroupList.stream()
                    .flatMap(tgtFormObjGroup -> tgtFormObjGroup
                        .getDynamicObjectCollection("aentryentity")
                        .stream())
                    .collect(Collectors.toList());
            // The first member of each group is reused as the merged bill; the other members are
            // dropped from the result.
            DynamicObject groupTgtForm = tgtFormObjGroupList.get(0);
            groupTgtForm.getDynamicObjectCollection("aentryentity").clear();
            groupTgtForm.getDynamicObjectCollection("aentryentity").addAll(groupTgtEntryList);
            // 合并motprepos
            List<Long> motPrePosIdList =
                tgtFormObjGroupList.stream()
                    .map(tgtFormObj -> tgtFormObj.getLong(
                        tgtFormObj.get("motpreposition") instanceof Long ? "motpreposition"
                            : "motpreposition.id"))
                    .collect(Collectors.toList());
            // Each member's motpreposition becomes one row of the multi-valued motprepos, holding
            // the id in fbasedataid_id, and duplicates are kept. A group of three bills with
            // positions 11, 11 and 12 yields three rows. The value is read directly when stored as
            // a Long, otherwise through the referenced object's id.
            DynamicObjectCollection motPrePosList = new DynamicObjectCollection();
            motPrePosIdList.forEach(motPrePosId -> {
                // The new row uses the row type of the existing motprepos collection, which is
                // read before that collection is replaced below.
                DynamicObject newPrePos = new DynamicObject(
                    groupTgtForm.getDynamicObjectCollection("motprepos").getDynamicObjectType());
                newPrePos.set("fbasedataid_id", motPrePosId);
                motPrePosList.add(newPrePos);
            });
            groupTgtForm.set("motprepos", motPrePosList);
            // The single-value field is cleared once its values have moved into motprepos.
            groupTgtForm.set("motpreposition", null);
            
            groupFormObjList.add(groupTgtForm);
        });
        
        return groupFormObjList;
    }

    /**
     * <p>
     * 描述：分组<br>
     * 说明：按任职形态与人员组合分组<br>
     * </p>
     *
     * @param tgtFormObj 目标单
     * @return String
     */
    private String groupHandle(DynamicObject tgtFormObj) {
        // The key is the post pattern text followed by the person id; for example, pattern "P" and
        // person 1001 give "P1001".
        return tgtFormObj.getString("apostpattern") + tgtFormObj.getLong("appremper.id");
    }

    /**
     * <p>
     * 描述：离任单据按人员合并<br>
     * 说明：1、按人员进行分组；<br>
     * 2、同一人员的离任明细按rempposorgrelid去重后合并到一条记录中；<br>
     * </p>
     *
     * @param tgtFormObjList 目标单
     * @return java.util.List<kd.bos.dataentity.entity.DynamicObject>
     */
    private List<DynamicObject>
        remSamePersonGroupHandle(List<DynamicObject> tgtFormObjList) {
        // Groups removal bills by the employee reference id; the first bill of each group becomes
        // the merged bill.
        Map<Long, List<DynamicObject>> tgtFormMap = tgtFormObjList.stream()
            .collect(Collectors.groupingBy(tgtFormObj -> tgtFormObj.getLong("employee.id")));
        List<DynamicObject> groupFormObjList = new ArrayList<>();
        tgtFormMap.forEach((appRemPerId, tgtFormObjGroupList) -> {
            // Rows go into a TreeSet ordered by rempposorgrelid, so of rows with equal ids only
            // the first one seen is kept, and the result is sorted ascending by that id. For
            // example, ids 7, 3, 7 become rows 3, 7.
            List<DynamicObject> groupTgtEntryList = tgtFormObjGroupList.stream()
                .flatMap(tgtFormObjGroup -> tgtFormObjGroup
                    .getDynamicObjectCollection("rentryentity")
                    .stream())
                    .collect(Collectors.collectingAndThen(
                        Collectors.toCollection(() -> new TreeSet<>(
                            Comparator.comparing(rEntry -> rEntry.getLong("rempposorgrelid")))),
                        ArrayList::new));
            // Clearing and refilling the first bill's rentryentity is safe here because all rows,
            // including its own, were already collected.
            DynamicObject groupTgtForm = tgtFormObjGroupList.get(0);
            groupTgtForm.getDynamicObjectCollection("rentryentity").clear();
            groupTgtForm.getDynamicObjectCollection("rentryentity").addAll(groupTgtEntryList);
            groupFormObjList.add(groupTgtForm);
        });
        return groupFormObjList;
    }

    /**
     * <p>
     * 描述：源单与目标单同名属性过滤器<br>
     * </p>
     *
     * @return boolean
     * @see MapRelHandleDomainServiceImpl#samePropertyHandle(DynamicObject, DynamicObject, List)
     */
    private boolean srcTgtPropertyFilterHandle(IDataEntityProperty prop, DynamicObject tgtFormObj,
                                               List<DynamicObject> mapRelFldList) {
        
        // A property without a property type is never copied.
        boolean nonNull = Objects.nonNull(prop.getPropertyType());
        // 共有属性 不以_id结尾
        boolean isNotEndWithId = !prop.getName().endsWith(SUFFIX_ID);
        // 共有属性 是非忽略属性
        boolean isNotIgnoreEnum =
            Arrays.stream(IgnorePropertyEnum.values())
                .noneMatch(code -> code.getCode().equals(prop.getName()));
        // 不在忽略映射的源字段中
        boolean isNotIgnoreProp = mapRelFldList.stream()
            .filter(mapRelFld -> FldMapTypeEnum.IGNORE_MAPPING.getCode()
                .equals(mapRelFld.getString("fldmaptype")))
            .noneMatch(mapRelFld -> mapRelFld.getString("srcfld").equals(prop.getName()));
        // 源目标表单相同属性名和属性类型
        boolean isSameProp = tgtFormObj.getDynamicObjectType().getProperties()
            .stream()
            .filter(tgtProp -> !POS_TYPE.equals(tgtProp.getName()))
            .filter(tgtProp -> Objects.nonNull(tgtProp.getPropertyType()))
            .anyMatch(tgtProp -> prop.getName().equals(tgtProp.getName())
                && prop.getPropertyType().equals(
                    tgtProp.getPropertyType()));
        // 若主键存在
        boolean isIdExists = "id".equals(prop.getName()) && 0L != tgtFormObj.getLong("id");
        // Copies only when every check passes. An id property is skipped when the target already
        // has a non-zero id, so an existing key is not overwritten.
        return nonNull && isNotEndWithId && isNotIgnoreEnum && isNotIgnoreProp && isSameProp
            && !isIdExists;
    }

    /**
     * <p>
     * 描述：处理多子表或子表到一个目标单和单到一个子表（和普通一对多）逻辑<br>
     * </p>
     *
     * @return java.util.List<kd.bos.dataentity.entity.DynamicObject>
     */
    private List<DynamicObject>
        entry2BillExistsHandle(DynamicObject srcFormObj,
                               List<DynamicObject> vMapRelTgtList,
                               List<DynamicObject> mapRelFldList) {
        // Holds the running result. It starts as null, and each relation's execution receives the
        // previous relation's output as its target list.
        AtomicReference<List<DynamicObject>> tgtFormObjList = new AtomicReference<>();
        // Relations run in descending maptype order, so the first relation run receives a null
        // target list and produces the list that later relations work on.
        vMapRelTgtList.stream()
            .sorted(Comparator.comparing(vMapRelTgt -> vMapRelTgt.getString("maptype"),
                Comparator.reverseOrder()))
            .forEach(vMapRelTgt -> {
                // 获取当前子映射关字段列表
                List<DynamicObject> filterMapRelFldList = getFilterRelFldList(mapRelFldList, vMapRelTgt);
                // TRUE is passed as the last argument on this path, while
                // entry2BillNotExistsHandle passes FALSE.
                MapRelHandleReqDTO dto = new MapRelHandleReqDTO(vMapRelTgt, filterMapRelFldList,
                    srcFormObj, tgtFormObjList.get(), Boolean.TRUE);
                tgtFormObjList.set(IMapRelHandleExecution
                    .handleExecution(dto));
            });
        // Returns the output of the last relation run, or null if vMapRelTgtList is empty.
        return tgtFormObjList.get();
    }

    /**
     * <p>
     * 描述：处理单对子表和一个到多个子表逻辑<br>
     * </p>
     */
    private List<DynamicObject>
        entry2BillNotExistsHandle(DynamicObject srcFormObj,
                                  List<DynamicObject> vMapRelTgtList,
                                  List<DynamicObject> mapRelFldList) {
        // The target form is read from the first relation, so the list must not be empty. A single
        // blank target object is created and shared by all relations.
        String tgtForm = vMapRelTgtList.get(0).getString("tgtform");
        DynamicObject tgtFormObj =
            mapRelQueryDomainService.generateTgtFormDynamicObject(tgtForm);
        
        // Relations run in ascending maptype order, each working on the same single object. Return
        // values are ignored, so each execution has to write its results into that object.
        vMapRelTgtList.stream()
            .sorted(Comparator.comparing(vMapRelTgt -> vMapRelTgt.getString("maptype")))
            .forEach(vMapRelTgt -> {
                // 获取当前子映射关字段列表
                List<DynamicObject> filterMapRelFldList = getFilterRelFldList(mapRelFldList, vMapRelTgt);
                IMapRelHandleExecution.handleExecution(new MapRelHandleReqDTO(vMapRelTgt,
                    filterMapRelFldList, srcFormObj, Collections.singletonList(tgtFormObj),
                    Boolean.FALSE));
            });
        return Collections.singletonList(tgtFormObj);
    }

    @NotNull
    private static List<DynamicObject> getFilterRelFldList(List<DynamicObject> mapRelFldList,
                                                           DynamicObject vMapRelTgt) {
        // Keeps the field mappings whose mapreltgt equals this relation's id, so each relation
        // sees only its own field rows. An empty result is returned when none match.
        return mapRelFldList.stream()
            .filter(mapRelFld -> vMapRelTgt.getLong("id") == mapRelFld
                .getLong("mapreltgt"))
            .collect(Collectors.toList());
    }
}
