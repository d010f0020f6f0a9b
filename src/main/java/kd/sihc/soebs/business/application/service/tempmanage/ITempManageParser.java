package kd.sihc.soebs.business.application.service.tempmanage;

import java.util.Map;

/**
 * 消息模板解析：把模板中的 ${变量名称} 替换为变量的值
 */
public interface ITempManageParser {

    /**
     * 解析消息模板
     *
     * @param template         模板文本
     * @param params           变量值，键为变量字段名
     * @param labelVariableMap 变量字段名:变量名称
     * @param defaultValue     没有值的变量填写的内容；为null时填空
     * @return 解析后的文本；模板为空时原样返回
     */
    String parseMessage(String template, Map<String, Object> params, Map<String, String> labelVariableMap, String defaultValue);
}
