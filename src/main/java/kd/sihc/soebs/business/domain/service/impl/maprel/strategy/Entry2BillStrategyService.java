package kd.sihc.soebs.business.domain.service.impl.maprel.strategy;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sihc.soebs.business.domain.service.maprel.strategy.IMapRelHandleStrategyService;
import kd.sihc.soebs.common.constants.dto.request.MapRelHandleReqDTO;

/**
 * 分录到单据映射策略：每条源分录映射到一张目标单表头
 */
public class Entry2BillStrategyService extends IMapRelHandleStrategyService {

    /**
     * <p>
     * 描述：字段转换<br>
     * 说明：尚无目标单时每条源分录生成一张目标单；第i条源分录映射到第i张目标单<br>
     * </p>
     */
    @Override
    public List<DynamicObject> handleSolver(MapRelHandleReqDTO dto) {
        DynamicObject mapRelTgt = dto.getMapRelTgtObj();
        DynamicObjectCollection srcEntryList =
            dto.getSrcFormObj().getDynamicObjectCollection(mapRelTgt.getString("srcentry"));
        List<DynamicObject> tgtFormObjList = dto.getTgtFormObjList();
        if (tgtFormObjList == null) {
            tgtFormObjList = srcEntryList.stream()
                .map(srcEntry -> mapRelQueryDomainService
                    .generateTgtFormDynamicObject(mapRelTgt.getString("tgtform")))
                .collect(Collectors.toList());
        }
        for (int i = 0; i < Math.min(srcEntryList.size(), tgtFormObjList.size()); i++) {
            DynamicObject tgtFormObj = tgtFormObjList.get(i);
            fldHandle(dto.getMapRelFldList(), srcEntryList.get(i), tgtFormObj);
            mapRelHandleDomainService.commonPropertyHandle(tgtFormObj);
        }
        return tgtFormObjList;
    }

    /**
     * 同名属性映射后，剩下的映射字段按字段映射类型处理
     */
    private void fldHandle(List<DynamicObject> mapRelFldList, DynamicObject srcObj, DynamicObject tgtObj) {
        mapRelHandleDomainService.samePropertyHandle(srcObj, tgtObj, mapRelFldList)
            .forEach(mapRelFld -> FLD_TYPE_MAP.get(mapRelFld.getString("fldmaptype"))
                .accept(mapRelFld, srcObj, tgtObj));
    }
}
