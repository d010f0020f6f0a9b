/*
 * Holds the steps that every mapping strategy shares: obtaining the target documents, choosing
 * which source entry rows feed the i-th target, and copying fields. Subclasses call
 * getOrGenerateTgtFormObjList first, then call fldHandle for each source and target pair. They
 * rely on the inherited mapRelQueryDomainService, mapRelHandleDomainService and FLD_TYPE_MAP.
 */
package kd.sihc.soebs.business.domain.service.impl.maprel.strategy;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.domain.service.maprel.strategy.IMapRelHandleStrategyService;
import kd.sihc.soebs.common.constants.dto.request.MapRelHandleReqDTO;

/**
 * 映射策略公共处理：目标单生成、源分录取数与字段转换
 */
abstract class AbstractMapRelStrategyService extends IMapRelHandleStrategyService {

    /**
     * 已传入目标单时直接使用，否则生成 count 张目标单
     */
    List<DynamicObject> getOrGenerateTgtFormObjList(MapRelHandleReqDTO dto, int count) {
        List<DynamicObject> tgtFormObjList = dto.getTgtFormObjList();
        // A supplied list is returned as it is, even when empty, and count is ignored, so targets
        // built earlier are filled further.
        if (tgtFormObjList != null) {
            return tgtFormObjList;
        }
        String tgtForm = dto.getMapRelTgtObj().getString("tgtform");
        return IntStream.range(0, count)
            .mapToObj(i -> mapRelQueryDomainService.generateTgtFormDynamicObject(tgtForm))
            .collect(Collectors.toList());
    }

    /**
     * 存在分录到单据映射时第i张目标单只取第i条源分录（没有时为空），否则取全部源分录
     */
    List<DynamicObject> getSrcRowList(MapRelHandleReqDTO dto, List<DynamicObject> srcEntryList, int i) {
        if (!Boolean.TRUE.equals(dto.getEntry2BillExists())) {
            return srcEntryList;
        }
        // With entry-to-bill mapping, target i gets only source row i. For example, 3 source rows
        // and 4 targets leave target 3 with no rows.
        return i < srcEntryList.size() ? Collections.singletonList(srcEntryList.get(i)) : Collections.emptyList();
    }

    /**
     * 同名属性映射后，剩下的映射字段按字段映射类型处理
     */
    void fldHandle(List<DynamicObject> mapRelFldList, DynamicObject srcObj, DynamicObject tgtObj) {
        // samePropertyHandle copies the same-named properties and returns the fields still to
        // process. Each of those is then passed to the handler registered in FLD_TYPE_MAP for its
        // fldmaptype.
        mapRelHandleDomainService.samePropertyHandle(srcObj, tgtObj, mapRelFldList)
            .forEach(mapRelFld -> FLD_TYPE_MAP.get(mapRelFld.getString("fldmaptype"))
                .accept(mapRelFld, srcObj, tgtObj));
    }
}
