/*
 * Builds a panel of labels for message template variables. constructLabelMap turns one variable
 * record into a key and name map, and createLabelShowPanel turns a list of such maps into a
 * FlexPanelAp with one LabelAp per map. The LABEL_KEY and LABEL_NAME constants are the shared
 * contract between the two methods.
 */
package kd.sihc.soebs.business.domain.tempmanage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;

/**
 * 消息模板变量的标签面板
 */
public class TempManageService {

    /**
     * 标签控件标识
     */
    private static final String LABEL_KEY = "key";

    /**
     * 标签显示的变量名称
     */
    private static final String LABEL_NAME = "name";

    /**
     * The class offers only static methods, so creating instances is blocked.
     */
    private TempManageService() {
    }

    /**
     * 模板变量转标签数据
     *
     * @param msgTemVar      模板变量（soebs_msgscenefield：name、fieldname）
     * @param variablePrefix 渠道前缀，如 email_、sms_、sys_
     * @return key：前缀+字段名，name：变量名称
     */
    public static Map<String, String> constructLabelMap(DynamicObject msgTemVar, String variablePrefix) {
        Map<String, String> labelMap = new HashMap<>(2);
        // The channel prefix keeps the same field distinct across channels; for example, prefix
        // sms_ with field name abc gives the key sms_abc.
        labelMap.put(LABEL_KEY, variablePrefix + msgTemVar.getString("fieldname"));
        labelMap.put(LABEL_NAME, msgTemVar.getString("name"));
        return labelMap;
    }

    /**
     * 按标签数据顺序创建标签展示面板，每条标签数据一个标签
     *
     * @param labelBOList 标签数据
     * @return 标签面板
     */
    public static FlexPanelAp createLabelShowPanel(List<Map<String, String>> labelBOList) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        for (Map<String, String> labelBO : labelBOList) {
            LabelAp labelAp = new LabelAp();
            // The key serves as both the id and the key of the label, so two maps with the same
            // key produce two labels with the same id.
            labelAp.setId(labelBO.get(LABEL_KEY));
            labelAp.setKey(labelBO.get(LABEL_KEY));
            labelAp.setName(new LocaleString(labelBO.get(LABEL_NAME)));
            flexPanelAp.getItems().add(labelAp);
        }
        return flexPanelAp;
    }
}
