/*
 * Fills a fixed Word template with cadre data: replace opens the stored attachment as an
 * XWPFDocument and passes it to parseDocument, which writes the filled document into an in-memory
 * stream. Before any cell is written, getWordDownCell merges the caller's key, value and type
 * parameters onto the cell layout from DownLoadWordParamService, matching on the parameter key.
 * Each layout entry names a table index, a row and a column. Its type selects plain text with line
 * breaks, an image loaded by file id, or a list filled down several rows by setWordDownTable. Text
 * runs are cleared from a target paragraph before new runs are added, so placeholder text there is
 * replaced.
 */
package kd.sihc.soebs.business.domain.word;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileServiceFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.common.entity.word.WordDownCellParam;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class CadreCV15WordReplaceService {
    /**
     * The template is read from the attachment file service by path. try-with-resources closes the
     * document only after parseDocument has written its bytes, so the returned stream does not
     * depend on the open document.
     */
    public ByteArrayOutputStream replace(String filePath, List<WordDownParam> wordDownParamList) throws Exception {
        InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(filePath);
        try (XWPFDocument document = new XWPFDocument(in)) {
            return parseDocument(document, wordDownParamList);
        }
    }

    public ByteArrayOutputStream parseDocument(XWPFDocument document, List<WordDownParam> wordDownParamList) throws IOException {
        List<XWPFTable> tables = document.getTables();
        Map<String, WordDownCellParam> downCellParamMap = getWordDownCell(wordDownParamList);

        // getPage is used as an index into the document's tables. The table, row and cell are
        // looked up before the type check, so even an entry with no type must point at an existing
        // cell, or the list lookup fails.
        for (Map.Entry<String, WordDownCellParam> entry : downCellParamMap.entrySet()) {
            WordDownCellParam downCellParam = entry.getValue();
            XWPFTable xwpfTable = tables.get(downCellParam.getPage());
            List<XWPFTableRow> xwpfTableRowList = xwpfTable.getRows();
            XWPFTableRow xwpfTableRow = xwpfTableRowList.get(downCellParam.getRow());
            List<XWPFTableCell> xwpfTableCellList = xwpfTableRow.getTableCells();
            XWPFTableCell xwpfTableCell = xwpfTableCellList.get(downCellParam.getCol());
            // 填值
            if (downCellParam.getType() == null) {
                continue;
            }

            if (downCellParam.getType().equals("1")) {
                // 普通文本，可能包含换行
                List<XWPFParagraph> xwpfParagraphList = xwpfTableCell.getParagraphs();
                for (XWPFParagraph paragraph : xwpfParagraphList) { // paragraph表示一段
                    // Only paragraphs that already hold text are rewritten. A cell with two text
                    // paragraphs gets the value written into both, while its blank paragraphs stay
                    // blank.
                    if (HRStringUtils.isEmpty(paragraph.getText())) { // 无文字内容
                        continue;
                    }

                    // 不为空则先将内容清空
                    while (HRStringUtils.isNotEmpty(paragraph.getText())) {
                        for (int i = 0; i < paragraph.getRuns().size(); i++) {
                            paragraph.removeRun(i); //table的xml为<w:p><w:r><w:t>那几个标签
                        }
                    }
                    Object value = downCellParam.getValue();
                    if (value == null) { // 无文字内容，但Run仍需极短的<r></r>标签
                        XWPFRun run = paragraph.createRun();
                        run.setText("", 0);
                    } else if (value instanceof List) { // 用于处理多条换行
                        List<?> list = (List) value;
                        for (int i = 0; i < list.size(); i++) {
                            XWPFRun run = paragraph.createRun();
                            run.setText(String.valueOf(list.get(i)));
                            run.addBreak();
                        }
                    } else { // 含换行符,但因为换行后的内容，字体不一定，所以需要另开一个XWPFRun
                        // "A\nB" becomes two runs: "A" followed by a break, then "B" with no
                        // break. An empty string still yields one empty run.
                        String[] split = value.toString().split("\n");
                        for (int i = 0; i < split.length; i++) {
                            XWPFRun run = paragraph.createRun();
                            run.setText(split[i], run.getTextPosition()); // text
                            if (i < split.length - 1) { // 行末
                                run.addBreak();
                            }
                            // The font size is chosen from the key and the whole value, not from
                            // the current line, so every line of one value gets the same size. The
                            // font family is a localized resource string.
                            int fontSize = DownLoadWordParamService.getFontSize(downCellParam.getKey(), value.toString());
                            run.setFontSize(fontSize);
                            run.setFontFamily(ResManager.loadKDString("方正仿宋_GB2312", "CadreCV99WordReplaceService_0", "sihc-soebs-business", new Object[0]));
                        }
                    }
                }
            } else if (downCellParam.getType().equals("2")) {
                // 图片处理
                List<XWPFParagraph> xwpfParagraphList = xwpfTableCell.getParagraphs();
                for (XWPFParagraph paragraph : xwpfParagraphList) { // paragraph表示一段
                    // 不为空则先将内容清空
                    while (HRStringUtils.isNotEmpty(paragraph.getText())) {
                        for (int i = 0; i < paragraph.getRuns().size(); i++) {
                            paragraph.removeRun(i); //table的xml为<w:p><w:r><w:t>那几个标签
                        }
                    }
                    XWPFRun xwpfRun = paragraph.createRun();
                    Object fileId = downCellParam.getValue();
                    // With no file id the new run holds only empty text, and no picture is
                    // inserted.
                    if (HRObjectUtils.isEmpty(fileId)) {
                        xwpfRun.setText("", 0);
                        continue;
                    }
                    try {
                        InputStream image = FileServiceFactory.getImageFileService().getInputStream(String.valueOf(fileId));
                        // The cell width divided by 20 and the row height divided by 5 are passed
                        // to Units.toEMU as points. For example, a width of 2000 gives 100 points,
                        // which is 1,270,000 EMU.
                        int width = xwpfTableCell.getWidth() / 20;
                        int height = xwpfTableCell.getTableRow().getHeight() / 5;
                        // 按特定高度宽度插入图片  Units 单位
                        xwpfRun.addPicture(image, XWPFDocument.PICTURE_TYPE_PNG, String.valueOf(fileId), Units.toEMU(width), Units.toEMU(height));
                    } catch (Exception e) {
                        // Any failure while loading or inserting the image aborts the whole export
                        // with an unchecked exception.
                        throw new RuntimeException(e);
                    }
                }
            } else { // 多行列表，逐行填值
                // Any type other than null, "1" or "2" is treated as a list spread down
                // consecutive rows of a single column.
                setWordDownTable(tables, downCellParam);
            }
        }
        // The document is serialized only after every entry has been applied.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        document.write(os);
        return os;
    }

    /**
     * Layout entries are keyed by getKey, and when two entries share a key the first one wins.
     * Each incoming parameter whose key matches overwrites that entry's value and type in place.
     * Parameters with unknown keys are dropped, and unmatched layout entries keep their existing
     * value and type.
     */
    private Map<String, WordDownCellParam> getWordDownCell(List<WordDownParam> wordDownParamList) {
        List<WordDownCellParam> downCellParamList = DownLoadWordParamService.getWordDown15Cell();
        Map<String, WordDownCellParam> downCellParamMap =
                downCellParamList.stream().collect(Collectors.toMap(WordDownCellParam::getKey, Function.identity(), (v1, v2) -> v1));
        wordDownParamList.forEach(wordDownParam -> {
            WordDownCellParam downCellParam = downCellParamMap.get(wordDownParam.getKey());
            if (downCellParam == null) {

                return;
            }
            downCellParam.setValue(wordDownParam.getValue());
            downCellParam.setType(wordDownParam.getType());
        });
        return downCellParamMap;
    }

    /**
     * Element i is written into row getRow()+i of the same column, for i from 0 up to the row
     * maximum configured for the table index, so the table needs at least getRow()+rowMax rows.
     * With a maximum of 5 and a list of 3, the first three rows get the elements and the last two
     * get a single space. A value that is not a non-empty list blanks all five rows.
     */
    private void setWordDownTable(List<XWPFTable> tables, WordDownCellParam downCellParam) {
        int rowMaxNumber = DownLoadWordParamService.getRowMax(downCellParam.getPage());
        List<XWPFTableRow> xwpfTableRowList = tables.get(downCellParam.getPage()).getRows();
        for (int i = 0; i < rowMaxNumber; i++) {
            XWPFTableRow xwpfTableRow = xwpfTableRowList.get(downCellParam.getRow() + i);
            XWPFTableCell xwpfTableCell = xwpfTableRow.getTableCells().get(downCellParam.getCol());
            List<XWPFParagraph> xwpfParagraphList = xwpfTableCell.getParagraphs();

            for (XWPFParagraph paragraph : xwpfParagraphList) {
                while (HRStringUtils.isNotEmpty(paragraph.getText())) {
                    for (int i1 = 0; i1 < paragraph.getRuns().size(); i1++) {
                        paragraph.removeRun(i1);
                    }
                }
                XWPFRun run = paragraph.createRun();
                // A null element is written as a single space, but its font size is still computed
                // from the string "null".
                if (!HRObjectUtils.isEmpty(downCellParam.getValue()) && downCellParam.getValue() instanceof List && i < ((List<?>) downCellParam.getValue()).size()) {
                    run.setFontFamily(ResManager.loadKDString("方正仿宋_GB2312", "CadreCV99WordReplaceService_0", "sihc-soebs-business", new Object[0]));
                    Object o = ((List<?>) downCellParam.getValue()).get(i);
                    if (o == null) {
                        run.setText(" ", 0);
                    } else {
                        run.setText(String.valueOf(o), 0);
                    }
                    int fontSize = DownLoadWordParamService.getFontSize(downCellParam.getKey(), String.valueOf(((List<?>) downCellParam.getValue()).get(i)));
                    run.setFontSize(fontSize);
                } else {
                    run.setText(" ", 0);
                }

            }
        }
    }
}
