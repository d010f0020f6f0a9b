/*
 * Dispatches a mapping request to a strategy object chosen by the "maptype" value of the request's
 * target object. A static concurrent map is shared by all callers and starts with five strategies
 * keyed by MapTypeEnum codes. handleExecution looks up the strategy and hands the whole request to
 * its handleSolver. initHandleMap can add or replace entries at runtime, and a type must be
 * registered before a request of that type is handled.
 */
package kd.sihc.soebs.business.domain.service.maprel.strategy;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.domain.service.impl.maprel.strategy.Bill2BillStrategyService;
import kd.sihc.soebs.business.domain.service.impl.maprel.strategy.Entry2BillStrategyService;
import kd.sihc.soebs.business.domain.service.impl.maprel.strategy.Entry2EntryStrategyService;
import kd.sihc.soebs.business.domain.service.impl.maprel.strategy.SubEntry2BillStrategyService;
import kd.sihc.soebs.business.domain.service.impl.maprel.strategy.SubEntry2SubEntryStrategyService;
import kd.sihc.soebs.common.constants.dto.request.MapRelHandleReqDTO;
import kd.sihc.soebs.common.enums.maprel.MapTypeEnum;

/**
 * Static entry point for choosing a strategy; the class holds no per-instance state.
 */
public class IMapRelHandleExecution {

    // 可变映射，供 initHandleMap 注册扩展策略
    private static final Map<String, IMapRelHandleStrategyService> MAP_REL_HANDLE_MAP = new ConcurrentHashMap<>(new ImmutableMap.Builder<String, IMapRelHandleStrategyService>()
            .put(MapTypeEnum.BILL_2_BILL.getCode(), new Bill2BillStrategyService())
            .put(MapTypeEnum.ENTRY_2_ENTRY.getCode(), new Entry2EntryStrategyService())
            .put(MapTypeEnum.ENTRY_2_BILL.getCode(), new Entry2BillStrategyService())
            .put(MapTypeEnum.SUBENTRY_2_SUBENTRY.getCode(), new SubEntry2SubEntryStrategyService())
            .put(MapTypeEnum.SUBENTRY_2_BILL.getCode(), new SubEntry2BillStrategyService())
            .build());

    public static List<DynamicObject> handleExecution(MapRelHandleReqDTO dto) {
        // The maptype string must match a registered key exactly, because the lookup has no
        // fallback strategy.
        return MAP_REL_HANDLE_MAP.get(dto.getMapRelTgtObj().getString("maptype")).handleSolver(dto);
    }

    public static <T extends IMapRelHandleStrategyService> void initHandleMap(String mapType, Class<T> clazz) throws InstantiationException, IllegalAccessException {
        // clazz.newInstance needs an accessible no-argument constructor. Putting a key that is
        // already present overwrites the strategy, so a built-in map type can be redirected to a
        // subclass. The new instance runs the base constructor, which fills its own field-handler
        // map.
        MAP_REL_HANDLE_MAP.put(mapType, clazz.newInstance());
    }

}
