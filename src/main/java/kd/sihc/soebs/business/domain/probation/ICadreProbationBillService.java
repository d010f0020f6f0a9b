package kd.sihc.soebs.business.domain.probation;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 干部考察单服务
 */
public interface ICadreProbationBillService {

    /**
     * 按ID查询考察单
     *
     * @param pkIds 考察单ID
     * @return 考察单
     */
    DynamicObject[] queryByCondition(List<Object> pkIds);

    /**
     * 保存考察单
     *
     * @param dys 考察单
     * @return 保存结果
     */
    Object[] save(DynamicObject[] dys);

    /**
     * 生成干部考察任务批单据
     *
     * @param cadreProbationParam 考察任务单参数
     * @return 生成结果
     */
    Map<String, Object> createCadreProbation(Map<String, Object> cadreProbationParam);
}
