/*
 * Gets the next document number for an entity from the platform's coding rule service.
 */
package kd.sihc.soebs.common.util;

import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

/**
 * 编码规则服务
 */
public class CodeRuleService {

    private CodeRuleService() {
    }

    /**
     * 按实体的编码规则生成编号
     *
     * @param entityNumber 实体编码
     * @return 编号
     */
    public static String generateNumber(String entityNumber) {
        // Passes a newly created, unsaved object of that entity, so the rule sees only that
        // object's default field values, not any real record.
        return CodeRuleServiceHelper.getNumber(entityNumber,
                BusinessDataServiceHelper.newDynamicObject(entityNumber), null);
    }
}
