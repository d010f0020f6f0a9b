package kd.sihc.soebs.business.domain.service.maprel;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;

/**
 * 映射关系处理领域服务
 */
public interface IMapRelHandleDomainService {

    /**
     * <p>
     * 描述：映射关系处理<br>
     * </p>
     *
     * @param srcFormObj    源单
     * @param mapRelFldList 映射字段
     * @param mapRelTgtMap  目标单标识与映射关系
     * @return 目标单标识与目标单
     */
    MapRelHandleResVal mapRelHandle(DynamicObject srcFormObj, List<DynamicObject> mapRelFldList,
                                    Map<String, List<DynamicObject>> mapRelTgtMap);

    /**
     * <p>
     * 描述：批量离调映射关系处理核心方法<br>
     * </p>
     *
     * @param srcFormObj    源单
     * @param mapRelFldList 映射字段
     * @param mapRelTgtMap  目标单标识与映射关系
     * @return 目标单标识与目标单
     */
    MapRelHandleResVal batchAppRemMapRelHandle(DynamicObject srcFormObj, List<DynamicObject> mapRelFldList,
                                               Map<String, List<DynamicObject>> mapRelTgtMap);

    /**
     * <p>
     * 描述：预活动映射处理核心方法<br>
     * </p>
     *
     * @param srcFormObj    源单
     * @param mapRelFldList 映射字段
     * @param mapRelTgtMap  目标单标识与映射关系
     * @param isApp         true 任职，false 离任
     * @return 目标单标识与目标单
     */
    MapRelHandleResVal preActivityMapRelHandle(DynamicObject srcFormObj, List<DynamicObject> mapRelFldList,
                                               Map<String, List<DynamicObject>> mapRelTgtMap, Boolean isApp);

    /**
     * <p>
     * 描述：源单与目标单同名属性映射处理<br>
     * </p>
     *
     * @param srcFormObj    源单
     * @param tgtFormObj    目标单
     * @param mapRelFldList 映射字段
     * @return 剔除忽略映射后的映射字段
     */
    List<DynamicObject> samePropertyHandle(DynamicObject srcFormObj, DynamicObject tgtFormObj,
                                           List<DynamicObject> mapRelFldList);

    /**
     * <p>
     * 描述：单据必录字段处理<br>
     * </p>
     *
     * @param tgtFormObj 目标单
     */
    void commonPropertyHandle(DynamicObject tgtFormObj);
}
