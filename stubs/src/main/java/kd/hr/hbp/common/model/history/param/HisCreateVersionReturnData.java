package kd.hr.hbp.common.model.history.param;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the history service's result: the rows it saved. */
public class HisCreateVersionReturnData {
    private final List<DynamicObject> dataList;

    public HisCreateVersionReturnData(List<DynamicObject> dataList) {
        this.dataList = dataList;
    }

    public List<DynamicObject> getDataList() {
        return dataList;
    }
}
