/*
 * Pairs a family member entry with its relationship title and the index used to order members on
 * the approval form.
 */
package kd.sihc.soebs.common.constants.dto.approvalform;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 任免审批表家庭成员排序数据
 */
public class AppEdiFamilyDO {

    /**
     * 称谓
     */
    private String memtitle;

    /**
     * 称谓排序号
     */
    private Integer memIndex;

    /**
     * 家庭成员分录
     */
    private DynamicObject familyDO;

    public void setMemtitle(String memtitle) {
        this.memtitle = memtitle;
    }

    /**
     * This is a boxed Integer, so an entry whose index was never set returns null, which throws
     * NullPointerException when unboxed, for example by a comparator built with comparingInt.
     */
    public Integer getMemIndex() {
        return memIndex;
    }

    public void setMemIndex(Integer memIndex) {
        this.memIndex = memIndex;
    }

    public DynamicObject getFamilyDO() {
        return familyDO;
    }

    public void setFamilyDO(DynamicObject familyDO) {
        this.familyDO = familyDO;
    }
}
