/*
 * Turns each row of the configured source entry (srcentry) into the header of its own target
 * document, pairing rows with targets by position.
 */
package kd.sihc.soebs.business.domain.service.impl.maprel.strategy;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sihc.soebs.common.constants.dto.request.MapRelHandleReqDTO;

/**
 * 分录到单据映射策略：每条源分录映射到一张目标单表头
 */
public class Entry2BillStrategyService extends AbstractMapRelStrategyService {

    /**
     * <p>
     * 描述：字段转换<br>
     * 说明：尚无目标单时每条源分录生成一张目标单；第i条源分录映射到第i张目标单<br>
     * </p>
     */
    @Override
    public List<DynamicObject> handleSolver(MapRelHandleReqDTO dto) {
        DynamicObjectCollection srcEntryList =
            dto.getSrcFormObj().getDynamicObjectCollection(dto.getMapRelTgtObj().getString("srcentry"));
        // When no targets are supplied, one target is generated for each source row, so the two
        // counts match.
        List<DynamicObject> tgtFormObjList = getOrGenerateTgtFormObjList(dto, srcEntryList.size());
        // Looping up to the smaller size leaves extra targets untouched and drops extra source
        // rows. For example, 5 rows and 3 supplied targets map rows 0 to 2 only, and all 3 targets
        // are returned.
        for (int i = 0; i < Math.min(srcEntryList.size(), tgtFormObjList.size()); i++) {
            DynamicObject tgtFormObj = tgtFormObjList.get(i);
            fldHandle(dto.getMapRelFldList(), srcEntryList.get(i), tgtFormObj);
            mapRelHandleDomainService.commonPropertyHandle(tgtFormObj);
        }
        return tgtFormObjList;
    }
}
