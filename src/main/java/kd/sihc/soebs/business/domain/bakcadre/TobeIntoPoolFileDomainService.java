/*
 * Stamps pool-candidate records (soebs_intopoolperson) with the current time as their generation
 * time and writes them back.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 拟入池人员档案 领域服务（soebs_intopoolperson）
 *
 */
public class TobeIntoPoolFileDomainService {
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(
            "soebs_intopoolperson");

    /**
     * 更新拟入池档案生成时间为当前时间
     *
     * @param tobeIntoPoolInfos 拟入池人员档案
     */
    public void updateFileGenerationTime(List<DynamicObject> tobeIntoPoolInfos) {
        // An empty list returns before any update call.
        if (tobeIntoPoolInfos.isEmpty()) {
            return;
        }
        // Taken once, so all records in a call get the same timestamp.
        Date now = new Date();
        for (DynamicObject tobeIntoPoolInfo : tobeIntoPoolInfos) {
            tobeIntoPoolInfo.set("generationtime", now);
        }
        // Writes the in-memory objects, so their other current values are sent along with
        // generationtime.
        hrBaseServiceHelper.update(tobeIntoPoolInfos.toArray(new DynamicObject[0]));
    }
}
