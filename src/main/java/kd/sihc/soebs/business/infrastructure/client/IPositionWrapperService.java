/*
 * Declares position lookups: the rows of one position wrapped in an HrApiResponse, position
 * history information for a set of ids at a given date, and standard position ids under
 * administrative organizations. getInstance hands out PositionWrapperServiceImpl through
 * InstanceGenUtil.getSingletonInstance, and the generic base queries come from
 * IBaseWrapperService.
 */
package kd.sihc.soebs.business.infrastructure.client;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.sihc.soebs.business.infrastructure.client.impl.PositionWrapperServiceImpl;

/**
 * position封装服务类
 *
 * */
public interface IPositionWrapperService extends IBaseWrapperService {

    static IPositionWrapperService getInstance() {
        return InstanceGenUtil.getSingletonInstance(PositionWrapperServiceImpl.class);
    }

    /**
     * 根据岗位id，获取岗位数据
     * @param positionId
     * @param select
     * @return
     */
    HrApiResponse<List<DynamicObject>> queryPosition(Long positionId, String select);

    /**
     * 查询岗位挂载信息
     * @param positionIds
     * @param date
     * @return
     */
    Map<String, Object> queryPositionHis(List<Long> positionIds, Date date);

    /**
     * 根据行政组织id，查询标准岗位数据
     * @param boIds
     * @return
     */
    List<Long> queryStandardPositionByOrg(List<Long> boIds);
}
