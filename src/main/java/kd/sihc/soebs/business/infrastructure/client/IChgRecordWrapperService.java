package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.sihc.soebs.business.infrastructure.client.impl.ChgRecordWrapperServiceImpl;
import kd.sihc.soebs.common.entity.chgrecord.AddChgRecordBean;

/**
 * description: changeRecord相关wrapper服务类
 */
public interface IChgRecordWrapperService extends IBaseWrapperService {
    /**
     * Static methods are not inherited from IBaseWrapperService, so the change-record
     * implementation is obtained only through this method.
     */
    static IChgRecordWrapperService getInstance() {
        // The cast needs ChgRecordWrapperServiceImpl to implement this interface. Otherwise
        // ClassCastException is thrown at the first call.
        return (IChgRecordWrapperService) InstanceGenUtil.getSingletonInstance(ChgRecordWrapperServiceImpl.class);
    }

    /**
     * description: 通过变动记录ids以及查询字段查询变动记录
     *
     * @param chgRecordIds 变动记录ids
     * @param selectFields 查询的字段
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryChgRecordDyns(List<Long> chgRecordIds, String selectFields);

    /**
     * description: 通过changebill的id 变动实体编号 以及变动方式获取変动记录的id
     *
     * @param chgBill 变动通知单的dy
     * @param chgEntityNumber 变动实体编号 appointRemoveRel/loglabeled
     * @param chgMode 变动方式
     * @return java.lang.Long
     */
    Long getChangeRecordIdWithChgEntityNumberAndChgMode(DynamicObject chgBill, String chgEntityNumber, String chgMode);

    /**
     * description: 根据变动通知单填充任免关系以及biztag，并更新或新增生效数据(after字段)
     *
     * @param appointRemoveRel
     * @param chgBillDy
     * @param addChgRecordBean
     * @return void
     */
    void processAppointRemoveRel(DynamicObject appointRemoveRel, DynamicObject chgBillDy,
        AddChgRecordBean addChgRecordBean);

    /**
     * description: 通过任免通知单id列表查询变动记录
     *
     * @param chgBillIds
     * @param selectFields
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    DynamicObject[] queryChgRecordDynsByAppRemBillIds(List<Long> chgBillIds, String selectFields);


}
