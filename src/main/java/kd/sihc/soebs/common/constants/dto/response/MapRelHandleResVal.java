/*
 * Returns the result of a mapping run as a list of pairs, each pairing a target form key with the
 * documents generated for it.
 */
package kd.sihc.soebs.common.constants.dto.response;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 映射关系处理结果：目标表单 -> 生成的目标单
 */
public class MapRelHandleResVal {

    /**
     * 目标表单与目标单
     */
    private final List<Pair<String, List<DynamicObject>>> tgtFormObjPairList;

    public MapRelHandleResVal(List<Pair<String, List<DynamicObject>>> tgtFormObjPairList) {
        // The list is kept as given, not copied, and there is no setter to replace it.
        this.tgtFormObjPairList = tgtFormObjPairList;
    }

    public List<Pair<String, List<DynamicObject>>> getTgtFormObjPairList() {
        return tgtFormObjPairList;
    }
}
