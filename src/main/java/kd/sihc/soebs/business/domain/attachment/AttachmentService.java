/*
 * Counts attachment rows in bos_attachment for records of a source form. The source-type code is
 * mapped to a form key, and the query filters on that key and the record ids. getAttSize returns a
 * single count. The two map methods share countByBill to group the rows per record id, with one
 * method limited to the application panel.
 */
package kd.sihc.soebs.business.domain.attachment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 附件数量统计（bos_attachment）
 *
 */
public class AttachmentService {
    private static final HRBaseServiceHelper ATTACHMENT_HELPER = new HRBaseServiceHelper("bos_attachment");

    /**
     * 附件来源类型与单据标识：3 调研人员
     */
    private static final Map<String, String> SOURCE_FORMS = new HashMap<>(4);

    static {
        // Only source type "3" is mapped; any other code looks up no form key.
        SOURCE_FORMS.put("3", "soebs_researchernew");
    }

    /**
     * 单据的附件数量
     *
     * @param id         单据id
     * @param sourceType 附件来源类型
     * @return 附件数量
     */
    public Integer getAttSize(long id, String sourceType) {
        QFilter qFilter = new QFilter("fbilltype", "=", SOURCE_FORMS.get(sourceType));
        // The id is compared as a string, matching the string ids the list methods pass for
        // finterid.
        qFilter.and(new QFilter("finterid", "=", String.valueOf(id)));
        // Only ids are fetched, and the count is the number of rows returned.
        return ATTACHMENT_HELPER.query("id", qFilter.toArray()).length;
    }

    /**
     * 各单据的附件数量
     *
     * @param ids        单据id
     * @param sourceType 附件来源类型
     * @return 单据id与附件数量，无附件的单据不在其中
     */
    public Map<Long, Long> getAttNumberMap(List<String> ids, String sourceType) {
        QFilter qFilter = new QFilter("fbilltype", "=", SOURCE_FORMS.get(sourceType));
        qFilter.and(new QFilter("finterid", "in", ids));
        return countByBill(qFilter);
    }

    /**
     * 各调研人员任职情况（申请表）面板的附件数量
     *
     * @param ids 调研人员id
     * @return 调研人员id与附件数量，无附件的人员不在其中
     */
    public Map<Long, Long> getAppAttachment(List<String> ids) {
        QFilter qFilter = new QFilter("fbilltype", "=", SOURCE_FORMS.get("3"));
        qFilter.and(new QFilter("finterid", "in", ids));
        // Adds a panel restriction, so attachments of the same researcher on other panels are not
        // counted.
        qFilter.and(new QFilter("fattachmentpanel", "=", "appattachment"));
        return countByBill(qFilter);
    }

    private Map<Long, Long> countByBill(QFilter qFilter) {
        DynamicObject[] attachments = ATTACHMENT_HELPER.query("id,finterid", qFilter.toArray());
        Map<Long, Long> attNumberMap = new HashMap<>(16);
        for (DynamicObject attachment : attachments) {
            // Adds 1 per row; two rows with finterid 10 give 10 -> 2, and records with no rows
            // never get a key.
            attNumberMap.merge(attachment.getLong("finterid"), 1L, Long::sum);
        }
        return attNumberMap;
    }
}
