/*
 * Expands repeating body paragraphs. For each parameter whose value is a collection, every body
 * paragraph containing the key is replaced by one copy per element, in element order. Each copy
 * reuses the paragraph's properties and the first run's character format, then
 * DownLoadWordHelper.setStyle applies the parameter's own styles on top.
 */
package kd.sihc.soebs.business.domain.word.impl;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.sdk.sihc.soebs.common.WordDownParam;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.xmlbeans.XmlCursor;

/**
 * 循环段落处理：正文中含变量的段落按列表值逐项复制，每项一段
 */
public class LoopParagraphsHandler {

    /**
     * 处理循环段落（类型4）。值为集合时，含变量的每个正文段落按集合元素复制成多段（保留段落与首个文本块的格式，
     * 变量替换为元素文本），原段落删除；空集合删除该段落。值不是集合的入参不处理。
     *
     * @param document          文档
     * @param wordDownParamList 循环段落入参
     */
    public void handleLoopParagraphsNew(XWPFDocument document, List<WordDownParam> wordDownParamList) {
        for (WordDownParam wordDownParam : wordDownParamList) {
            if (!(wordDownParam.getValue() instanceof Collection)) {
                continue;
            }
            Collection<?> values = (Collection<?>) wordDownParam.getValue();
            // Matching is a plain contains on the raw key and covers only body paragraphs, not
            // tables. The matches are collected first so that inserting paragraphs does not
            // disturb the scan.
            List<XWPFParagraph> loopParagraphs = document.getParagraphs().stream()
                    .filter(paragraph -> paragraph.getText().contains(wordDownParam.getKey()))
                    .collect(Collectors.toList());
            for (XWPFParagraph paragraph : loopParagraphs) {
                String paragraphText = paragraph.getText();
                XWPFRun styleRun = paragraph.getRuns().isEmpty() ? null : paragraph.getRuns().get(0);
                for (Object value : values) {
                    // The cursor sits at the original paragraph, so each new paragraph lands just
                    // before it. For values A and B the order becomes A, B, original, and the
                    // original is then removed.
                    XmlCursor cursor = paragraph.getCTP().newCursor();
                    XWPFParagraph newParagraph = document.insertNewParagraph(cursor);
                    cursor.dispose();
                    if (paragraph.getCTP().getPPr() != null) {
                        newParagraph.getCTP().setPPr(paragraph.getCTP().getPPr());
                    }
                    XWPFRun run = newParagraph.createRun();
                    if (styleRun != null && styleRun.getCTR().getRPr() != null) {
                        run.getCTR().setRPr(styleRun.getCTR().getRPr());
                    }
                    DownLoadWordHelper.setStyle(wordDownParam, run);
                    // The whole paragraph text goes into a single run, so formatting differences
                    // among the original runs are lost.
                    run.setText(paragraphText.replace(wordDownParam.getKey(), value == null ? "" : String.valueOf(value)), 0);
                }
                // With an empty collection no copies are made and the paragraph is simply removed.
                document.removeBodyElement(document.getPosOfParagraph(paragraph));
            }
        }
    }
}
