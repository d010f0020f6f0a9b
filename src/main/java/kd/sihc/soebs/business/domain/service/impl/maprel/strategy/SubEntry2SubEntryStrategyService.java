/*
 * Copies the sub-entry rows under each source entry row into the sub-entry of the matching target
 * entry row. Target documents are chosen the same way as in the entry-to-entry strategy.
 */
package kd.sihc.soebs.business.domain.service.impl.maprel.strategy;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sihc.soebs.common.constants.dto.request.MapRelHandleReqDTO;

/**
 * 子分录到子分录映射策略：源分录下的子分录映射到目标单对应分录行的子分录
 */
public class SubEntry2SubEntryStrategyService extends AbstractMapRelStrategyService {

    /**
     * <p>
     * 描述：字段转换<br>
     * 说明：存在分录到单据映射时目标单与源分录一一对应（尚无目标单时每条源分录生成一张），
     * 否则每张目标单取全部源分录；第k条源分录的子分录依次新增到目标分录第k行（没有该行时新增）的子分录<br>
     * </p>
     */
    @Override
    public List<DynamicObject> handleSolver(MapRelHandleReqDTO dto) {
        DynamicObject mapRelTgt = dto.getMapRelTgtObj();
        DynamicObjectCollection srcEntryList =
            dto.getSrcFormObj().getDynamicObjectCollection(mapRelTgt.getString("srcentry"));
        // Target generation counts source entry rows, not sub-rows.
        List<DynamicObject> tgtFormObjList = getOrGenerateTgtFormObjList(dto, srcEntryList.size());
        for (int i = 0; i < tgtFormObjList.size(); i++) {
            DynamicObject tgtFormObj = tgtFormObjList.get(i);
            List<DynamicObject> srcRowList = getSrcRowList(dto, srcEntryList, i);
            DynamicObjectCollection tgtEntryList =
                tgtFormObj.getDynamicObjectCollection(mapRelTgt.getString("tgtentry"));
            for (int k = 0; k < srcRowList.size(); k++) {
                // Source row k always lands on target row k, reusing that row when it exists and
                // appending it otherwise, so the nesting stays aligned.
                DynamicObject tgtEntry = k < tgtEntryList.size() ? tgtEntryList.get(k) : tgtEntryList.addNew();
                DynamicObjectCollection tgtSubEntryList =
                    tgtEntry.getDynamicObjectCollection(mapRelTgt.getString("tgtsubentry"));
                // Sub-rows are appended after any already in the target sub-entry and never
                // overwrite them. For example, a target row holding 1 sub-row that receives 2
                // source sub-rows ends up with 3.
                for (DynamicObject srcSubEntry : srcRowList.get(k)
                    .getDynamicObjectCollection(mapRelTgt.getString("srcsubentry"))) {
                    fldHandle(dto.getMapRelFldList(), srcSubEntry, tgtSubEntryList.addNew());
                }
            }
            // Required fields are filled on the target header once all its rows and sub-rows are
            // mapped.
            mapRelHandleDomainService.commonPropertyHandle(tgtFormObj);
        }
        return tgtFormObjList;
    }
}
