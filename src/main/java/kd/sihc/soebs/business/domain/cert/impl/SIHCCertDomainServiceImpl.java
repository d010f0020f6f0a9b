/*
 * Records which business documents (by pid) hold license points, one row each in the
 * soebs_certdetail entity, scoped by a group id that HRCertCommonHelper derives from the app and
 * object ids. Occupying points inserts a row per new pid with a signature computed from the pid
 * and a salt of group and current account. Verifying by pid requires a row for each pid whose
 * stored signature still equals a fresh computation. Releasing deletes the rows. Count checks and
 * point consumption are left to HRCertCommonHelper, and all row access goes through one shared
 * static helper.
 */
package kd.sihc.soebs.business.domain.cert.impl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRBizCertSignHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.sihc.soebs.business.domain.cert.ISIHCCertDomainService;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class SIHCCertDomainServiceImpl implements ISIHCCertDomainService {

    private static final Log log = LogFactory.getLog(SIHCCertDomainServiceImpl.class);

    /**
     * Shared by every query, insert, update and delete here; each row carries id, pid, groupid,
     * shastr, holdtime and modifytime.
     */
    private static final HRBaseServiceHelper SOSBS_CERTHELPER = new HRBaseServiceHelper("soebs_certdetail");

    /**
     * Delegates the count check to HRCertCommonHelper; when it reports showMessage as "false",
     * infoType is overwritten with NORMAL so callers get a usable type even when no prompt is
     * shown.
     */
    @Override
    public Map<String, String> verifyCertCount(String bizAppID, String bizObjID) {
        log.info("SIHCCertDomainServiceImpl.verifyCertCount.1 bizAppID -> {}, bizObjID -> {}", bizAppID, bizObjID);
        Map<String, String> resultMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID);
        log.info("SIHCCertDomainServiceImpl.verifyCertCount.1 resultMap -> {},", resultMap);
        if (String.valueOf(false).equals(resultMap.get("showMessage"))) {
            resultMap.put("infoType", HRCertPromptInfoTypeEnum.NORMAL.getName());
        }
        return resultMap;
    }

    /**
     * Same as the single-count variant, but asks the helper whether num additional points are
     * available.
     */
    @Override
    public Map<String, String> verifyCertCount(String bizAppID, String bizObjID, int num) {
        log.info("SIHCCertDomainServiceImpl.verifyCertCount.2 bizAppID -> {}, bizObjID -> {}, num -> {}", bizAppID, bizObjID, num);
        Map<String, String> resultMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID, num);
        log.info("SIHCCertDomainServiceImpl.verifyCertCount.1 resultMap -> {},", resultMap);
        if (String.valueOf(false).equals(resultMap.get("showMessage"))) {
            resultMap.put("infoType", HRCertPromptInfoTypeEnum.NORMAL.getName());
        }
        return resultMap;
    }

    /**
     * Asks for only as many points as there are pids without a row in this group; e.g. pIdList
     * [1,2,3] with rows for 1 and 3 asks for 1 point. The list is not deduplicated here, so [5,5]
     * with no row asks for 2.
     */
    @Override
    public Map<String, String> verifyCertCount(String bizAppID, String bizObjID, List<Long> pIdList) {
        log.info("SIHCCertDomainServiceImpl.verifyCertCount.3 bizAppID -> {}, bizObjID -> {}", bizAppID, bizObjID);
        // Throws KDBizException before any lookup when either id is empty or the pid list is null
        // or empty.
        validateParameter(bizAppID, bizObjID, pIdList);

        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(bizAppID, bizObjID);
        DynamicObject[] certDetails = loadCertDetail(groupId, pIdList);
        // 只校验尚未占用授权点的单据数量
        List<Long> unCertPIdList = getUnCertDetailDiffPids(pIdList, certDetails);
        Map<String, String> preVerifyCertMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID, unCertPIdList.size());
        log.info("kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl.prepareVerifyCertCount: unCertDetail={},preVerifyCertMap={}", unCertPIdList, preVerifyCertMap);
        if (String.valueOf(false).equals(preVerifyCertMap.get("showMessage"))) {
            preVerifyCertMap.put("infoType", HRCertPromptInfoTypeEnum.NORMAL.getName());
        }
        return preVerifyCertMap;
    }

    /**
     * Checks run in order: the group's overall license state, then that each pid has a row, then
     * that each row's signature matches. Any failure returns infoType FORBIDDEN, a localized
     * message naming operateName, and the failing pids under notValidatePid.
     */
    @Override
    public Map<String, Object> verifyCertByPid(String bizAppID, String bizObjID, List<Long> pIdList, String operateName) {
        log.info("kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl.verifyCertByPid-1: bizAppID = {},bizObjID = {} ,pids={}",
                bizAppID, bizObjID, pIdList);
        validateParameter(bizAppID, bizObjID, pIdList);
        //1.校验授权点的数量，如果不足不再执行
        Map<String, Object> verifyCertResult = new HashMap<>(16);
        Map<String, String> verifyCertMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID);
        verifyCertResult.putAll(verifyCertMap);
        // An already forbidden license stops here, before rows are read, so no notValidatePid
        // entry is added.
        if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(verifyCertResult.get("infoType"))) {
            return verifyCertResult;
        }
        if (String.valueOf(false).equals(verifyCertResult.get("showMessage"))) {
            verifyCertResult.put("infoType", HRCertPromptInfoTypeEnum.NORMAL.getName());
        }
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(bizAppID, bizObjID);
        //2、根据单据ID查询占用了授权点数据
        DynamicObject[] certDetails = loadCertDetail(groupId, pIdList);
        // No row exists for any given pid, so the whole input list is reported as failing.
        if (HRArrayUtils.isEmpty(certDetails)) {
            String errorMessage = String.format(ResManager.loadKDString("许可校验异常，无法“%s”，请联系系统管理员确认许可信息。", "SIHCCertDomainServiceImpl_0", "sihc-soebs-business", new Object[0]), operateName);
            verifyCertResult.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
            verifyCertResult.put("message", errorMessage);
            verifyCertResult.put("notValidatePid", pIdList);
            log.info("SIHCCertDomainServiceImpl.verifyCertByPid: pIdList-1={}", pIdList);
            return verifyCertResult;
        }
        // Pids with no row; e.g. pIdList [1,2,3] with rows for 1 and 2 gives [3]. Because rows
        // exist at this point, the list is built by a stream rather than being the caller's list,
        // so the addAll below leaves the caller's list untouched.
        List<Long> notValidatePIdList = getNotValidatePIdList(pIdList, certDetails);
        //3、批量校验掩码
        DynamicObject[] exceptionCertDetails = batchCheckSignStr(certDetails);
        if (ArrayUtils.isNotEmpty(exceptionCertDetails)) {
            // 收集无法校验的pId
            List<Long> excPid = Arrays.stream(exceptionCertDetails)
                    .map(certDetail -> certDetail.getLong("pid"))
                    .collect(Collectors.toList());
            notValidatePIdList.addAll(excPid);
        }
        if (CollectionUtils.isNotEmpty(notValidatePIdList)) {
            String errorMessage = String.format(ResManager.loadKDString("许可校验异常，无法“%s”，请联系系统管理员确认许可信息。", "SIHCCertDomainServiceImpl_0", "sihc-soebs-business", new Object[0]), operateName);
            verifyCertResult.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
            verifyCertResult.put("message", errorMessage);
            verifyCertResult.put("notValidatePid", notValidatePIdList);
            log.info("SIHCCertDomainServiceImpl.verifyCertByPid: pIdList-2={}", notValidatePIdList);
            return verifyCertResult;
        }
        log.info("kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl.verifyCertByPid-2: resultMap={}", verifyCertResult);
        // Success carries the helper's result, with infoType set to NORMAL when showMessage was
        // "false".
        return verifyCertResult;
    }

    /**
     * Pids are deduplicated, existing rows only get a new modifytime, and new pids are pre-checked
     * for that many points before anything is written. E.g. [7,7,8] with a row for 7 gives pidList
     * [7,8], one new pid 8, a request for 1 point, an update of row 7 and an insert for 8.
     */
    @Override
    public Map<String, String> updateUsedCertCount(String bizAppID, String bizObjID, List<Long> pIdList) {
        log.info("kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl.updateUsedCertCount-1: bizAppID = {},bizObjID = {} ,pids={}",
                bizAppID, bizObjID, pIdList);
        Map<String, String> resultMap = new HashMap<>();
        //1.参数校验
        validateParameter(bizAppID, bizObjID, pIdList);
        //2.业务处理
        List<Long> pidList = pIdList.stream().distinct().collect(Collectors.toList());
        //（1）查询授权表数据，判断是否已有单据占用授权点(判断更新还是新增)
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(bizAppID, bizObjID);
        //1、根据授权明细查出单据已占用的授权点
        DynamicObject[] certDetails = loadCertDetail(groupId, pidList);
        //2、找出需要新占用授权点的单据
        List<Long> unCertDetails = getUnCertDetailDiffPids(pidList, certDetails);
        //3、获取新增授权点情况
        if(unCertDetails.size() == 0){
            //新增的授权点=0 授权批量更新修改时间
            batchUpdateUsedCertDetails(certDetails);
            // Every pid already holds a point, so no point is consumed and only modifytime is
            // refreshed.
            resultMap.put("infoType", HRCertPromptInfoTypeEnum.NORMAL.getName());
        }else {
            //预校验新增授权点数量
            Map<String, String> preVerifyCertMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID, unCertDetails.size());
            if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(preVerifyCertMap.get("infoType"))) {
                // A forbidden pre-check returns the helper's map and writes nothing, not even the
                // modifytime of existing rows.
                resultMap = preVerifyCertMap;
            }else {
                if (String.valueOf(false).equals(preVerifyCertMap.get("showMessage"))) {
                    preVerifyCertMap.put("infoType", HRCertPromptInfoTypeEnum.NORMAL.getName());
                }
                //占用授权点，更新已占用单据的修改时间，新增单据插入授权信息
                Map<String, String> usedCertMap = HRCertCommonHelper.updateUsedCertCount(bizAppID, bizObjID, unCertDetails.size());
                batchUpdateUsedCertDetails(certDetails);
                batchInsertCertDetails(unCertDetails, groupId);
                resultMap = usedCertMap;
            }
        }
        log.info("kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl.updateUsedCertCount-2: resultMap={}", resultMap);
        return resultMap;
    }

    /**
     * Deletes the group's rows for the given pids; pids without a row are simply not found and
     * cause no error.
     */
    @Override
    public void releaseCertByPid(String bizAppID, String bizObjID, List<Long> pIdList) {
        //1.参数校验
        validateParameter(bizAppID, bizObjID, pIdList);
        //2、根据单据ID查询占用了授权点数据
        //2.1 占用了授权点的执行授权点的释放
        //2.2 未占用的授权点不做处理
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(bizAppID, bizObjID);
        DynamicObject[] certDetails = loadCertDetail(groupId, pIdList);
        //3.删除授权明细以释放授权点
        releaseCertDetails(certDetails);
        log.info("kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl.releaseCertByPid: bizAppID={},bizObjID={},pids={}", bizAppID, bizObjID, pIdList);
    }

    /**
     * 根据 groupId 批量更新授权表加密值
     * 重新计算加密值，与授权表中已存的加密值不同时更新授权表
     */
    @Override
    public void updateCertDetailShaStr(String groupId) {
        Map<String, String> map = HRCertCommonHelper.verifyCertCount(groupId);
        if (StringUtils.equals(map.get("infoType"),HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            log.info("kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl.updateCertDetailShaStr is FORBIDDEN!");
            return;
        }
        // 获取数据表中加密值和pid
        DynamicObject[] dynamicObjects = loadCertDetail(groupId, null);
        List<DynamicObject> rows = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject detail : dynamicObjects) {
            String pidStr = detail.getString("pid");
            String newShaStr = generateSignStr(pidStr, groupId);
            String oldShaStr = detail.getString("shastr");
            if (!StringUtils.equals(newShaStr, oldShaStr)) {
                detail.set("shastr", newShaStr);
                detail.set("modifytime", new Date());
                rows.add(detail);
            }
        }
        if (!rows.isEmpty()) {
            SOSBS_CERTHELPER.updateDatas(rows.toArray(new DynamicObject[0]));
        }
        log.info("kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl.updateCertDetailShaStr count is {}", rows.size());
    }

    /**
     * With no rows the same list object passed in is returned; otherwise a new list holds the pids
     * that have no row.
     */
    private List<Long> getNotValidatePIdList(List<Long> pIdList, DynamicObject[] certDetails) {
        if (ArrayUtils.isEmpty(certDetails)) {
            return pIdList;
        } else {
            Set<Long> selPIdSet = Arrays.stream(certDetails).map(certDetail -> certDetail.getLong("pid"))
                    .collect(Collectors.toSet());
            return pIdList.stream().filter(pId -> !selPIdSet.contains(pId)).collect(Collectors.toList());
        }
    }

    private static void releaseCertDetails(DynamicObject[] certDetails) {
        if (certDetails != null && certDetails.length > 0) {
            // Rows are deleted by primary key id, not by pid.
            SOSBS_CERTHELPER.delete(Arrays.stream(certDetails).map(row -> row.getLong("id")).toArray());
        }
    }

    /**
     * Ids for all new rows come from one IDService call, and holdtime and modifytime share one
     * Date per row so a fresh row shows both times equal. Signatures use the current request's
     * account.
     */
    private static void batchInsertCertDetails(List<Long> pids, String groupId) {
        if (pids != null && pids.size() > 0) {
            long[] pkIds = IDService.get().genLongIds(pids.size());
            DynamicObject[] certDetails = new DynamicObject[pids.size()];
            for (int i = 0; i < pids.size(); i++) {
                DynamicObject certDetail = SOSBS_CERTHELPER.generateEmptyDynamicObject();
                Date currentDate = new Date();
                certDetail.set("id", pkIds[i]);
                certDetail.set("pid", pids.get(i));
                certDetail.set("shastr", generateSignStr(String.valueOf(pids.get(i)), groupId));
                certDetail.set("groupid", groupId);
                certDetail.set("holdtime", currentDate);
                certDetail.set("modifytime", currentDate);
                certDetails[i] = certDetail;
            }
            SOSBS_CERTHELPER.save(certDetails);
        }
    }

    private static void batchUpdateUsedCertDetails(DynamicObject[] certDetails) {
        if (certDetails != null && certDetails.length > 0) {
            for (DynamicObject certDetail : certDetails) {
                // Only modifytime changes; the same row objects are then saved back.
                certDetail.set("modifytime", new Date());
            }
            SOSBS_CERTHELPER.updateDatas(certDetails);
        }
    }

    private static void validateParameter(String bizAppID, String bizObjID, List<Long> pids) {
        // All three arguments are required; a blank app or object id or an empty pid list is
        // rejected.
        if (StringUtils.isEmpty(bizAppID) || StringUtils.isEmpty(bizObjID) || CollectionUtils.isEmpty(pids)) {
            throw new KDBizException("Call parameter is null or empty, please check!");
        }

    }

    /**
     * 找出需要新占用授权点的单据
     *
     * @param sourcePids pid 数组
     * @param existPids  已占用的授权点数据
     * @return 单据pid
     */
    private static List<Long> getUnCertDetailDiffPids(List<Long> sourcePids, DynamicObject[] existPids) {
        // removeAll drops every occurrence of a held pid, while repeated pids with no row stay
        // repeated in the result.
        List<Long> resultPidList = new ArrayList<>(sourcePids);
        resultPidList.removeAll(getPidByCertDetail(existPids));
        return resultPidList;
    }

    private static List<Long> getPidByCertDetail(DynamicObject[] certDetail) {
        // A null array is treated as no held pids.
        if (certDetail == null) {
            return Collections.emptyList();
        }
        return Arrays.stream(certDetail).map(row -> row.getLong("pid")).collect(Collectors.toList());
    }

    /**
     * 返回无法校验的授权数据
     *
     * @param certDetails 授权明细
     * @return 加密值校验不通过的授权明细
     */
    private static DynamicObject[] batchCheckSignStr(DynamicObject[] certDetails) {
        // Returns null for null input and an empty array when every signature matches; callers use
        // ArrayUtils.isNotEmpty, which treats both as no failures.
        DynamicObject[] exceptionCertDetails = null;
        if (certDetails != null) {
            List<DynamicObject> exceptionCertList = new ArrayList<>(certDetails.length);
            for (DynamicObject certDetail : certDetails) {
                if (!checkSignStr(certDetail)) {
                    exceptionCertList.add(certDetail);
                }
            }
            exceptionCertDetails = exceptionCertList.toArray(new DynamicObject[0]);
        }
        return exceptionCertDetails;
    }

    /**
     * True when the stored shastr equals a signature recomputed from the row's pid and group with
     * the current account.
     */
    private static boolean checkSignStr(DynamicObject certDetail) {
        long pid = certDetail.getLong("pid");
        String pidStr = String.valueOf(pid);
        String groupId = certDetail.getString("groupId");
        String oldShaStr = certDetail.getString("shastr");
        String newShaStr = generateSignStr(pidStr, groupId);
        log.error("kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl.checkSignStr pid={}", pid);
        return StringUtils.equals(newShaStr, oldShaStr);
    }

    private static DynamicObject[] loadCertDetail(String groupId, List<Long> pids) {
        String selectProperties = "id,pid,groupid,shastr,holdtime,modifytime";
        QFilter groupFilter = QFilter.of("groupid=?", groupId);
        // A non-empty pid list adds an "in" filter beside the group filter; null or empty loads
        // every row of the group.
        if (pids != null && pids.size() > 0) {
            QFilter pidFilter = new QFilter("pid", "in", pids);
            QFilter[] qFilters = new QFilter[]{pidFilter, groupFilter};
            return SOSBS_CERTHELPER.query(selectProperties, qFilters);
        } else {
            return SOSBS_CERTHELPER.query(selectProperties, groupFilter.toArray());
        }
    }

    /**
     * The salt is "groupId-accountId"; e.g. group "g1" and account "a9" give "g1-a9", so the same
     * pid signs differently per group and per account. The account comes from the current thread's
     * RequestContext.
     */
    private static String generateSignStr(String pidStr, String groupId) {
        RequestContext requestContext = RequestContext.get();
        String accountId = requestContext.getAccountId();
        String salt = MessageFormat.format("{0}-{1}", groupId, accountId);
        return HRBizCertSignHelper.getSignData(pidStr, salt);
    }

}
