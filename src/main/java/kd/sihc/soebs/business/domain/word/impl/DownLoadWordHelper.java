/*
 * Copies only the style settings a WordDownParam actually specifies onto a run, so anything
 * unspecified keeps the run's existing format.
 */
package kd.sihc.soebs.business.domain.word.impl;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.common.WordDownParam;

import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * Word下载样式工具
 */
public class DownLoadWordHelper {

    /**
     * 把入参的样式写到文本块上；未设置的样式（不加粗、无字体、字号0）保持文本块原样
     *
     * @param wordDownParam 入参
     * @param run           文本块
     */
    public static void setStyle(WordDownParam wordDownParam, XWPFRun run) {
        if (wordDownParam.isBold()) {
            run.setBold(true);
        }
        if (HRStringUtils.isNotEmpty(wordDownParam.getFontFamily())) {
            run.setFontFamily(wordDownParam.getFontFamily());
        }
        // A zero or negative size counts as unset.
        if (wordDownParam.getFontSize() > 0) {
            run.setFontSize(wordDownParam.getFontSize());
        }
    }
}
