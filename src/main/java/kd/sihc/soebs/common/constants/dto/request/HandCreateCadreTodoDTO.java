/*
 * Collects, for one person, the checks made before creating a cadre to-do by hand and the outcome
 * of that creation, as a plain bean filled and read through setters and getters. The Boolean flags
 * and the effective employment record are independent fields, so nothing ties empcadreEffectDO to
 * haveEmpcadreEffect being true.
 */
package kd.sihc.soebs.common.constants.dto.request;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 手工创建干部待办校验及结果
 */
public class HandCreateCadreTodoDTO {

    /**
     * 人员id
     */
    private Long employeeId;

    /**
     * 全局人员id
     */
    private Long globalPersonId;

    /**
     * 是否已有生效的干部档案
     */
    private Boolean haveCadreEffect;

    /**
     * 是否有生效的干部任职信息
     */
    private Boolean haveEmpcadreEffect;

    /**
     * 生效的干部任职信息
     */
    private DynamicObject empcadreEffectDO;

    /**
     * 干部待办是否创建成功
     */
    private Boolean createCadreTodoSuccess;

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getGlobalPersonId() {
        return globalPersonId;
    }

    public void setGlobalPersonId(Long globalPersonId) {
        this.globalPersonId = globalPersonId;
    }

    /**
     * Despite the is prefix this returns a boxed Boolean, which is null until set; the same holds
     * for isHaveEmpcadreEffect and isCreateCadreTodoSuccess, and unboxing any of them in a
     * condition throws a NullPointerException when unset.
     */
    public Boolean isHaveCadreEffect() {
        return haveCadreEffect;
    }

    public void setHaveCadreEffect(Boolean haveCadreEffect) {
        this.haveCadreEffect = haveCadreEffect;
    }

    public Boolean isHaveEmpcadreEffect() {
        return haveEmpcadreEffect;
    }

    public void setHaveEmpcadreEffect(Boolean haveEmpcadreEffect) {
        this.haveEmpcadreEffect = haveEmpcadreEffect;
    }

    public DynamicObject getEmpcadreEffectDO() {
        return empcadreEffectDO;
    }

    public void setEmpcadreEffectDO(DynamicObject empcadreEffectDO) {
        this.empcadreEffectDO = empcadreEffectDO;
    }

    public Boolean isCreateCadreTodoSuccess() {
        return createCadreTodoSuccess;
    }

    public void setCreateCadreTodoSuccess(Boolean createCadreTodoSuccess) {
        this.createCadreTodoSuccess = createCadreTodoSuccess;
    }
}
