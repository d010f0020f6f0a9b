/*
 * Performs the same placeholder substitution as OtherMessageImpl, but HTML-escapes variable values
 * before inserting them.
 */
package kd.sihc.soebs.business.domain.tempmanage.impl;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * 邮件正文（富文本）的模板解析，变量值按HTML转义后填入
 */
public class EmailMessageImpl extends OtherMessageImpl {

    @Override
    protected String formatValue(String value) {
        // For example, the value a<b is inserted as a&lt;b.
        return StringEscapeUtils.escapeHtml4(value);
    }
}
