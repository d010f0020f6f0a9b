/*
 * Mutable bean pairing a reserve cadre record with the add strategy chosen for it and the person's
 * global person id.
 */
package kd.sihc.soebs.common.entity.bakcadre;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.common.constants.bakcadre.AddStrategy;

/**
 * 后备干部新增策略：人员、已有档案与新增方式
 */
public class BakCadreAddStrategyBO {

    /**
     * 后备干部档案
     */
    private DynamicObject cadre;

    /**
     * 新增策略
     */
    private AddStrategy strategy;

    /**
     * 人员 globalperson id
     */
    private long globalPersonId;

    public DynamicObject getCadre() {
        return cadre;
    }

    public void setCadre(DynamicObject cadre) {
        this.cadre = cadre;
    }

    public AddStrategy getStrategy() {
        return strategy;
    }

    public void setStrategy(AddStrategy strategy) {
        this.strategy = strategy;
    }

    public long getGlobalPersonId() {
        return globalPersonId;
    }

    /**
     * The global person id is a primitive long, so an unset value reads as 0 and null cannot be
     * stored.
     */
    public void setGlobalPersonId(long globalPersonId) {
        this.globalPersonId = globalPersonId;
    }
}
