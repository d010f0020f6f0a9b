/*
 * Replaces ${name} placeholders in a template with parameter values. Values are looked up through
 * a map from parameter key to placeholder name, and subclasses adjust the inserted text through
 * formatValue.
 */
package kd.sihc.soebs.business.domain.tempmanage.impl;

import java.util.Map;

import kd.sihc.soebs.business.application.service.tempmanage.ITempManageParser;

import org.apache.commons.lang3.StringUtils;

/**
 * 纯文本消息（短信、系统通知等渠道及消息标题）的模板解析，变量值原样填入
 */
public class OtherMessageImpl implements ITempManageParser {

    @Override
    public String parseMessage(String template, Map<String, Object> params, Map<String, String> labelVariableMap, String defaultValue) {
        // A null or empty template, or a missing variable map, returns the template unchanged.
        if (StringUtils.isEmpty(template) || labelVariableMap == null) {
            return template;
        }
        String message = template;
        for (Map.Entry<String, String> labelVariable : labelVariableMap.entrySet()) {
            // The placeholder is built from the map value, while the parameter is fetched by the
            // map key.
            String placeholder = "${" + labelVariable.getValue() + "}";
            if (!message.contains(placeholder)) {
                continue;
            }
            Object value = params == null ? null : params.get(labelVariable.getKey());
            // A missing value becomes defaultValue, or empty text when defaultValue is null, and
            // it bypasses formatValue.
            String text = value == null ? StringUtils.defaultString(defaultValue) : formatValue(String.valueOf(value));
            // replace substitutes every occurrence; for example, ${name} appearing twice with the
            // value A gives A in both places.
            message = message.replace(placeholder, text);
        }
        return message;
    }

    /**
     * 变量值填入模板前的处理
     *
     * @param value 变量值
     * @return 填入模板的文本
     */
    protected String formatValue(String value) {
        return value;
    }
}
