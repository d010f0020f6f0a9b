package kd.sihc.soebs.business.domain.service.impl.maprel.strategy;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.domain.service.maprel.strategy.IMapRelHandleStrategyService;
import kd.sihc.soebs.common.constants.dto.request.MapRelHandleReqDTO;

/**
 * 单据到单据映射策略：源单表头映射到每张目标单表头
 */
public class Bill2BillStrategyService extends IMapRelHandleStrategyService {

    /**
     * <p>
     * 描述：字段转换<br>
     * 说明：尚无目标单时生成一张目标单<br>
     * </p>
     */
    @Override
    public List<DynamicObject> handleSolver(MapRelHandleReqDTO dto) {
        DynamicObject srcFormObj = dto.getSrcFormObj();
        List<DynamicObject> tgtFormObjList = dto.getTgtFormObjList();
        if (tgtFormObjList == null) {
            tgtFormObjList = Lists.newArrayList(mapRelQueryDomainService
                .generateTgtFormDynamicObject(dto.getMapRelTgtObj().getString("tgtform")));
        }
        for (DynamicObject tgtFormObj : tgtFormObjList) {
            fldHandle(dto.getMapRelFldList(), srcFormObj, tgtFormObj);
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
