/*
 * Maps the source document header onto the header of each target document, and creates one target
 * when none is supplied.
 */
package kd.sihc.soebs.business.domain.service.impl.maprel.strategy;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.common.constants.dto.request.MapRelHandleReqDTO;

/**
 * 单据到单据映射策略：源单表头映射到每张目标单表头
 */
public class Bill2BillStrategyService extends AbstractMapRelStrategyService {

    /**
     * <p>
     * 描述：字段转换<br>
     * 说明：尚无目标单时生成一张目标单<br>
     * </p>
     */
    @Override
    public List<DynamicObject> handleSolver(MapRelHandleReqDTO dto) {
        DynamicObject srcFormObj = dto.getSrcFormObj();
        List<DynamicObject> tgtFormObjList = getOrGenerateTgtFormObjList(dto, 1);
        for (DynamicObject tgtFormObj : tgtFormObjList) {
            // Every target receives the same source header values, and commonPropertyHandle then
            // fills that target's required fields after the mapping.
            fldHandle(dto.getMapRelFldList(), srcFormObj, tgtFormObj);
            mapRelHandleDomainService.commonPropertyHandle(tgtFormObj);
        }
        return tgtFormObjList;
    }
}
