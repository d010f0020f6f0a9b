/*
 * Finds the enabled soebs_wordfiletemplate record for one business scenario and business id. It
 * returns the record's id together with the variable names from its varmap_entryentity rows.
 */
package kd.sihc.soebs.business.domain.tempmanage;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Word模板领域服务
 */
public class WordFileTemplateDomainService {

    /**
     * 根据业务场景与业务ID查询启用的Word模板
     *
     * @param bizScenario 业务场景
     * @param id          业务ID
     * @return 模板ID与模板变量（templatevar）；没有启用的模板时为null
     */
    public Pair<Long, List<String>> getWordFileTemplateByBizId(BizScenarioEnum bizScenario, Object id) {
        // The scenario is matched by its enum constant name, and enable is matched against the
        // string 1.
        QFilter[] filters = {
                new QFilter("bizscenario", "=", bizScenario.name()),
                new QFilter("bizid", "=", id),
                new QFilter("enable", "=", "1")
        };
        DynamicObject wordFileTemplate = HRBaseServiceHelper.create("soebs_wordfiletemplate")
                .queryOne("id,varmap_entryentity.templatevar", filters);
        if (wordFileTemplate == null) {
            return null;
        }
        // The variable names keep the entry's row order, and a template with no rows yields an
        // empty list rather than null.
        List<String> templateVars = wordFileTemplate.getDynamicObjectCollection("varmap_entryentity").stream()
                .map(row -> row.getString("templatevar"))
                .collect(Collectors.toList());
        return Pair.of(wordFileTemplate.getLong("id"), templateVars);
    }
}
