/*
 * Reports whether any soebs_bakcadrefilesnap record exists for an employee by loading only the ids
 * of matching rows.
 */
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;

/**
 * @description 干部档案备份快照查询服务
 * @title: BakCadreFileSnapQueryService
 */
public class BakCadreFileSnapQueryService {
    /**
     * Bound once, in the static block, to the snapshot backup entity.
     */
    private static final HRBaseServiceHelper snapBakCadreHelper;

    static {
        snapBakCadreHelper = new HRBaseServiceHelper("soebs_bakcadrefilesnap");
    }

    /**
     * 根据员工人ID获取是否存在数据
     *
     * @param employeeId 员工ID
     * @return true 存在,false 不存在
     */
    public Boolean existBakCadreFileSnapByEmpId(final Long employeeId) {

        // Only id is loaded, since the result is used just to test for at least one row.
        final DynamicObject[] query = snapBakCadreHelper.load("id",
                new QFilter("employee", "=", employeeId).toArray());
        return HRArrayUtils.isNotEmpty(query);
    }
}
