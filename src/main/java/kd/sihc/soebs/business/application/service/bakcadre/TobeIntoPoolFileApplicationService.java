/*
 * Creates one pending pool-candidate record (soebs_intopoolperson) for each researcher listed on a
 * survey report bill, and later marks such records as generated. setTobeIntoPoolInfo takes the
 * researcher ids from the bill's rserentity rows and loads them through ResearcherDomainService.
 * It fills each new record from the bill and then from the researcher, and saves the whole batch.
 * updateFilestatus is the later step: it moves records produced here from status "0" to "1". All
 * persistence goes through one shared helper bound to soebs_intopoolperson.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 拟入池人员档案（soebs_intopoolperson）
 *
 */
public class TobeIntoPoolFileApplicationService {

    /**
     * Shared by both methods, so new records are generated, saved and updated against the same
     * entity.
     */
    private static final HRBaseServiceHelper INTO_POOL_HELPER = new HRBaseServiceHelper("soebs_intopoolperson");

    private static TobeIntoPoolFileApplicationService instance;

    private final ResearcherDomainService researcherDomainService = ServiceFactory
            .getService(ResearcherDomainService.class);

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static TobeIntoPoolFileApplicationService getInstance() {
        if (instance == null) {
            instance = new TobeIntoPoolFileApplicationService();
        }
        return instance;
    }

    /**
     * 调查表下每个呈报人员生成一条拟入池人员档案，档案状态为在途(0)
     *
     * @param reportBill 调查表
     * @return 生成的拟入池人员档案
     */
    public DynamicObject[] setTobeIntoPoolInfo(DynamicObject reportBill) {
        // Reads the id through the researcher reference on each entry row, so the result has one
        // id per row, in row order.
        List<Long> researcherIds = reportBill.getDynamicObjectCollection("rserentity").stream()
                .map(dy -> dy.getLong("researcher.id"))
                .collect(Collectors.toList());
        // A bill with no entry rows saves nothing and returns an empty array rather than null.
        if (researcherIds.isEmpty()) {
            return new DynamicObject[0];
        }
        // Only researchers returned by the domain service get a record, so the result length
        // follows this array, not the number of entry rows.
        DynamicObject[] researchers = researcherDomainService.queryResearchers(researcherIds);
        List<DynamicObject> tobeIntoPoolInfos = new ArrayList<>(researchers.length);
        Date now = new Date();
        for (DynamicObject researcher : researchers) {
            DynamicObject tobeIntoPoolInfo = INTO_POOL_HELPER.generateEmptyDynamicObject();
            // 调查表信息在前，人员信息覆盖同名字段
            HRDynamicObjectUtils.copy(reportBill, tobeIntoPoolInfo);
            HRDynamicObjectUtils.copy(researcher, tobeIntoPoolInfo);
            // These fields are set after both copies, so no copied value can overwrite the new id,
            // the two back-references or the status.
            tobeIntoPoolInfo.set("id", ID.genLongId());
            tobeIntoPoolInfo.set("researcherid", researcher.getLong("id"));
            tobeIntoPoolInfo.set("appformid", reportBill.getLong("id"));
            tobeIntoPoolInfo.set("filestatus", "0");
            // One timestamp is taken before the loop, so every record from the same bill has the
            // same wait-generation time.
            tobeIntoPoolInfo.set("waitgenerationtime", now);
            tobeIntoPoolInfos.add(tobeIntoPoolInfo);
        }
        DynamicObject[] saved = tobeIntoPoolInfos.toArray(new DynamicObject[0]);
        // The saved array is returned, so callers hold the records with their generated ids, for
        // example for updateFilestatus.
        INTO_POOL_HELPER.save(saved);
        return saved;
    }

    /**
     * 拟入池人员档案状态改为已生成档案(1)
     *
     * @param tobeIntoPoolInfos 拟入池人员档案
     */
    public void updateFilestatus(List<DynamicObject> tobeIntoPoolInfos) {
        // An empty list returns before any update call.
        if (tobeIntoPoolInfos.isEmpty()) {
            return;
        }
        for (DynamicObject tobeIntoPoolInfo : tobeIntoPoolInfos) {
            tobeIntoPoolInfo.set("filestatus", "1");
        }
        // The status change is written only by this update call; setting the field alone does not
        // persist it.
        INTO_POOL_HELPER.update(tobeIntoPoolInfos.toArray(new DynamicObject[0]));
    }
}
