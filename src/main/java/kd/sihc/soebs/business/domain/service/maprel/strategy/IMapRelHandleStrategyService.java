/*
 * Base class for strategies that copy values from a source form object onto a target form object.
 * Each subclass implements handleSolver. The constructor fills the per-instance FLD_TYPE_MAP,
 * which maps each field-mapping type code to one of four private handlers. Every handler takes a
 * mapping row (with its "srcfld", "tgtfld" and "tgtvalue" entries), the source object and the
 * target object, and writes at most one target field. The query and handle domain services are
 * static, so one instance of each is shared by every strategy.
 */
package kd.sihc.soebs.business.domain.service.maprel.strategy;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.domain.service.impl.maprel.MapRelHandleDomainServiceImpl;
import kd.sihc.soebs.business.domain.service.impl.maprel.MapRelQueryDomainServiceImpl;
import kd.sihc.soebs.business.domain.service.maprel.IMapRelHandleDomainService;
import kd.sihc.soebs.business.domain.service.maprel.IMapRelQueryDomainService;
import kd.sihc.soebs.business.domain.util.TripleConsumer;
import kd.sihc.soebs.common.constants.dto.request.MapRelHandleReqDTO;
import kd.sihc.soebs.common.enums.maprel.FldMapTypeEnum;

public abstract class IMapRelHandleStrategyService {

    /**
     * Created once when the class loads and reused by all subclasses; they hold no per-strategy
     * state.
     */
    protected static final IMapRelQueryDomainService mapRelQueryDomainService = new MapRelQueryDomainServiceImpl();

    protected static final IMapRelHandleDomainService mapRelHandleDomainService = new MapRelHandleDomainServiceImpl();

    /**
     * 字段转换
     */
    public abstract List<DynamicObject> handleSolver(MapRelHandleReqDTO dto);

    /**
     * 扩展字段转换
     *
     * @param map 扩展入参
     * @return 默认实现
     */
    public Map<String, Object> extendHandleSolver(Map<String, Object> map) {
        // Subclasses with extra conversion needs override this. The default Collections.emptyMap
        // is immutable, so callers must not add to the returned map.
        return Collections.emptyMap();
    }

    /**
     * An instance field rather than a static one, because each value is a method reference bound
     * to this strategy object. Keys are FldMapTypeEnum codes.
     */
    public final Map<String, TripleConsumer<DynamicObject, DynamicObject, DynamicObject>> FLD_TYPE_MAP = new ConcurrentHashMap<>();

    public IMapRelHandleStrategyService() {
        // The constructor registers exactly four handlers. A code outside these four finds no
        // entry in the map.
        FLD_TYPE_MAP.put(FldMapTypeEnum.FIELD_MAPPING.getCode(), (TripleConsumer<DynamicObject, DynamicObject, DynamicObject>) this::fldMapHandle);
        FLD_TYPE_MAP.put(FldMapTypeEnum.VALUE_MAPPING.getCode(), (TripleConsumer<DynamicObject, DynamicObject, DynamicObject>) this::valMapHandle);
        FLD_TYPE_MAP.put(FldMapTypeEnum.ONEUP_MAPPING.getCode(), (TripleConsumer<DynamicObject, DynamicObject, DynamicObject>) this::oneUpMapHandle);
        FLD_TYPE_MAP.put(FldMapTypeEnum.TWOUP_MAPPING.getCode(), (TripleConsumer<DynamicObject, DynamicObject, DynamicObject>) this::twoUpMapHandle);
    }


    private void twoUpMapHandle(DynamicObject mapRelFld, DynamicObject srcFormObj, DynamicObject tgtFormObj) {
        // Reads the value from two levels up the source's parent chain, so the source must have
        // both a parent and a grandparent, and each must be a DynamicObject.
        DynamicObject oneUpSrcFormObj = (DynamicObject) srcFormObj.getParent();
        DynamicObject twoUpSrcFormObj = (DynamicObject) oneUpSrcFormObj.getParent();
        tgtFormObj.set(mapRelFld.getString("tgtfld"), twoUpSrcFormObj.get(mapRelFld.getString("srcfld")));
    }

    private void oneUpMapHandle(DynamicObject mapRelFld, DynamicObject srcFormObj, DynamicObject tgtFormObj) {
        DynamicObject oneUpSrcFormObj = (DynamicObject) srcFormObj.getParent();
        // 目标字段为 apostpattern 且上级来源值为 3 时不映射
        if ("apostpattern".equals(mapRelFld.getString("tgtfld")) &&
                "3".equals(oneUpSrcFormObj.get(mapRelFld.getString("srcfld")))) {
            // An early return leaves whatever value the target field already held.
            return;
        }
        // Same as field mapping, except the value comes from the source's direct parent.
        tgtFormObj.set(mapRelFld.getString("tgtfld"), oneUpSrcFormObj.get(mapRelFld.getString("srcfld")));
    }

    private void valMapHandle(DynamicObject mapRelFld, DynamicObject srcFormObj, DynamicObject tgtFormObj) {
        // The literal string "null" in tgtvalue means "clear the target field". Any other value,
        // including a real null, is written unchanged as a constant.
        if ("null".equals(mapRelFld.get("tgtvalue"))) {
            tgtFormObj.set(mapRelFld.getString("tgtfld"), null);
        } else {
            tgtFormObj.set(mapRelFld.getString("tgtfld"), mapRelFld.get("tgtvalue"));
        }
    }

    /**
     * Copies a value from the same level. srcfld may be a dotted path such as
     * "mappremrel.isprimappoint".
     */
    private void fldMapHandle(DynamicObject mapRelFld, DynamicObject srcFormObj, DynamicObject tgtFormObj) {
        // 主任免标识由布尔值转为字符串(1 是 0 否)
        if ("mappremrel.isprimappoint".equals(mapRelFld.getString("srcfld"))) {
            tgtFormObj.set(mapRelFld.getString("tgtfld"), srcFormObj.getBoolean(mapRelFld.getString("srcfld")) ? "1" : "0");
        } else {
            // Every other source field is copied with its type unchanged.
            tgtFormObj.set(mapRelFld.getString("tgtfld"), srcFormObj.get(mapRelFld.getString("srcfld")));
        }
    }
}
