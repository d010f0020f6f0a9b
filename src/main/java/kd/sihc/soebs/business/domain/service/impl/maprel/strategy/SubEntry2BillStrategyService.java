/*
 * Flattens all the sub-entry rows under the configured source entry into one list, then maps each
 * sub-row to the header of its own target document by position.
 */
package kd.sihc.soebs.business.domain.service.impl.maprel.strategy;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.common.constants.dto.request.MapRelHandleReqDTO;

/**
 * 子分录到单据映射策略：每条源子分录映射到一张目标单表头
 */
public class SubEntry2BillStrategyService extends AbstractMapRelStrategyService {

    /**
     * <p>
     * 描述：字段转换<br>
     * 说明：源子分录按分录顺序依次排列；尚无目标单时每条源子分录生成一张目标单；
     * 第i条源子分录映射到第i张目标单<br>
     * </p>
     */
    @Override
    public List<DynamicObject> handleSolver(MapRelHandleReqDTO dto) {
        DynamicObject mapRelTgt = dto.getMapRelTgtObj();
        // The order is entry order first, then sub-row order within each entry. For example,
        // entries with 2 and 3 sub-rows give list items 0 and 1 from the first entry and items 2
        // to 4 from the second.
        List<DynamicObject> srcSubEntryList = dto.getSrcFormObj()
            .getDynamicObjectCollection(mapRelTgt.getString("srcentry")).stream()
            .flatMap(srcEntry -> srcEntry
                .getDynamicObjectCollection(mapRelTgt.getString("srcsubentry")).stream())
            .collect(Collectors.toList());
        // The target count comes from the flattened size, not from the number of entries.
        List<DynamicObject> tgtFormObjList = getOrGenerateTgtFormObjList(dto, srcSubEntryList.size());
        // Only the smaller of the two sizes is mapped, so surplus targets are returned without
        // field mapping or required-field filling.
        for (int i = 0; i < Math.min(srcSubEntryList.size(), tgtFormObjList.size()); i++) {
            DynamicObject tgtFormObj = tgtFormObjList.get(i);
            fldHandle(dto.getMapRelFldList(), srcSubEntryList.get(i), tgtFormObj);
            mapRelHandleDomainService.commonPropertyHandle(tgtFormObj);
        }
        return tgtFormObjList;
    }
}
