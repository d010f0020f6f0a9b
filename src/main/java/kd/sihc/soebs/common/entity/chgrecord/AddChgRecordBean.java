package kd.sihc.soebs.common.entity.chgrecord;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 任免变动记录数据：免职前后与任职后的任免关系
 */
public class AddChgRecordBean {

    /**
     * 免职前任免关系
     */
    private DynamicObject beforeRemoveDyn;

    /**
     * 免职后任免关系
     */
    private DynamicObject afterRemoveDyn;

    /**
     * 任职后任免关系
     */
    private DynamicObject afterAppointDyn;

    public DynamicObject getBeforeRemoveDyn() {
        return beforeRemoveDyn;
    }

    public DynamicObject getAfterRemoveDyn() {
        return afterRemoveDyn;
    }

    public DynamicObject getAfterAppointDyn() {
        return afterAppointDyn;
    }
}
