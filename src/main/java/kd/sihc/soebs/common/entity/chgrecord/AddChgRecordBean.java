/*
 * Holds three appointment-removal relation records for one change record: the state before
 * removal, after removal and after appointment. Each is set on its own and may stay null.
 */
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

    /**
     * The three fields are independent references; nothing here checks that they belong to the
     * same person or relation.
     */
    public DynamicObject getBeforeRemoveDyn() {
        return beforeRemoveDyn;
    }

    public void setBeforeRemoveDyn(DynamicObject beforeRemoveDyn) {
        this.beforeRemoveDyn = beforeRemoveDyn;
    }

    public DynamicObject getAfterRemoveDyn() {
        return afterRemoveDyn;
    }

    public void setAfterRemoveDyn(DynamicObject afterRemoveDyn) {
        this.afterRemoveDyn = afterRemoveDyn;
    }

    public DynamicObject getAfterAppointDyn() {
        return afterAppointDyn;
    }

    public void setAfterAppointDyn(DynamicObject afterAppointDyn) {
        this.afterAppointDyn = afterAppointDyn;
    }
}
