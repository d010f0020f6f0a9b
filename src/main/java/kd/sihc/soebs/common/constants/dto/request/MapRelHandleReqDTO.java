/*
 * Bundles the inputs for applying one target mapping relation: the relation object, its field
 * mappings, the source document and the target documents, plus a flag for whether an entry-to-bill
 * mapping exists. All five values are fixed in the constructor and the class has no setters.
 */
package kd.sihc.soebs.common.constants.dto.request;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 映射关系处理入参：一条目标映射关系及其字段映射、源单与目标单
 */
public class MapRelHandleReqDTO {

    /**
     * 目标映射关系
     */
    private final DynamicObject mapRelTgtObj;

    /**
     * 字段映射列表
     */
    private final List<DynamicObject> mapRelFldList;

    /**
     * 源单
     */
    private final DynamicObject srcFormObj;

    /**
     * 目标单列表
     */
    private final List<DynamicObject> tgtFormObjList;

    /**
     * 是否存在分录到单据的映射
     */
    private final Boolean entry2BillExists;

    public MapRelHandleReqDTO(DynamicObject mapRelTgtObj, List<DynamicObject> mapRelFldList,
                              DynamicObject srcFormObj, List<DynamicObject> tgtFormObjList,
                              Boolean entry2BillExists) {
        this.mapRelTgtObj = mapRelTgtObj;
        // The lists are stored as passed in, not copied, so the getters hand back the caller's own
        // list and any later change to it is seen through this object too.
        this.mapRelFldList = mapRelFldList;
        this.srcFormObj = srcFormObj;
        this.tgtFormObjList = tgtFormObjList;
        this.entry2BillExists = entry2BillExists;
    }

    public DynamicObject getMapRelTgtObj() {
        return mapRelTgtObj;
    }

    public List<DynamicObject> getMapRelFldList() {
        return mapRelFldList;
    }

    public DynamicObject getSrcFormObj() {
        return srcFormObj;
    }

    public List<DynamicObject> getTgtFormObjList() {
        return tgtFormObjList;
    }

    public Boolean getEntry2BillExists() {
        return entry2BillExists;
    }
}
